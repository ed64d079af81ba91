/*
 * Holds the data shared by every kind of item placed on a catalog page: optional edge and size
 * constraints, identity, language and device filters, flags, per-event action lists and
 * conditional properties. Subclasses in this package add their own content, and several override
 * calculateLayoutForContainer. They use hasLayoutValues to choose between their content's natural
 * size and the inherited constraint-based layout, and they pass that natural size in as its
 * default. getLanguageCodes expands the raw language list once and caches the result. Equality and
 * hashing depend only on itemId and the exact runtime class.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.view.View;

import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueType;
import com.zenmeren.cointeractiveviewer.model.LayoutNumericValueWrapper;
import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.Size;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.ActionEventType;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.BaseCatalogAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToNextViewAction;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions.GoToPreviousViewAction;
import com.zenmeren.cointeractiveviewer.model.io.ConditionalProperty;
import com.zenmeren.cointeractiveviewer.utils.COAppI18n;

import java.util.ArrayList;
import java.util.HashMap;

public class BasePageItem {

    /*
     * Instance variables
     */

    private LayoutNumericValueWrapper left;
    /**
     * Each of these six constraints may be null, meaning unset; calculateLayoutForContainer reads
     * left before right and top before bottom, and uses right or bottom for size only when width
     * or height is null and both opposite edges are set.
     */
    private LayoutNumericValueWrapper top;
    private LayoutNumericValueWrapper right;
    private LayoutNumericValueWrapper bottom;
    private LayoutNumericValueWrapper width;
    private LayoutNumericValueWrapper height;

    /**
     * The only field used by equals and hashCode; two items of the same class with equal ids, or
     * both null, count as equal.
     */
    private Long itemId;
    private String itemName;
    private String logicalName;
    /**
     * Raw language entries as set; an empty list or an entry of "ALL" is expanded by
     * getLanguageCodes.
     */
    private ArrayList<String> languages = new ArrayList<String>();
    /**
     * Stays null until getLanguageCodes first runs, then caches its result; setLanguages does not
     * clear it, so later language changes are not reflected.
     */
    private ArrayList<String> languageCodes;
    private ArrayList<String> deviceTypes = new ArrayList<String>();

    private boolean hidden;
    private boolean draggable;
    private boolean clonable;

    /**
     * Primitive float, so it reads 0 until setScale is called.
     */
    private float scale;

    /**
     * Maps each event type to its ordered actions; hasActions counts map entries, so an event
     * mapped to an empty list still makes it return true.
     */
    private HashMap<ActionEventType, ArrayList<BaseCatalogAction>> actionsForEvent = new HashMap<ActionEventType, ArrayList<BaseCatalogAction>>();

    private ArrayList<ConditionalProperty> conditionalProperties = new ArrayList<ConditionalProperty>();

    private View originalView;

    /*
     * Getters & Setters
     */

    public LayoutNumericValueWrapper getLeft() {
        return this.left;
    }

    public void setLeft(LayoutNumericValueWrapper left) {
        this.left = left;
    }

    public LayoutNumericValueWrapper getTop() {
        return this.top;
    }

    public void setTop(LayoutNumericValueWrapper top) {
        this.top = top;
    }

    public LayoutNumericValueWrapper getRight() {
        return this.right;
    }

    public void setRight(LayoutNumericValueWrapper right) {
        this.right = right;
    }

    public LayoutNumericValueWrapper getBottom() {
        return this.bottom;
    }

    public void setBottom(LayoutNumericValueWrapper bottom) {
        this.bottom = bottom;
    }

    public LayoutNumericValueWrapper getWidth() {
        return this.width;
    }

    public void setWidth(LayoutNumericValueWrapper width) {
        this.width = width;
    }

    public LayoutNumericValueWrapper getHeight() {
        return this.height;
    }

    public void setHeight(LayoutNumericValueWrapper height) {
        this.height = height;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getLogicalName() {
        return this.logicalName;
    }

    public void setLogicalName(String logicalName) {
        this.logicalName = logicalName;
    }

    /**
     * Returns the live map, so callers that add or remove entries change what the has...Actions
     * methods report.
     */
    public HashMap<ActionEventType, ArrayList<BaseCatalogAction>> getActionsForEvent() {
        return this.actionsForEvent;
    }

    public void setActionsForEvent(HashMap<ActionEventType, ArrayList<BaseCatalogAction>> actionsForEvent) {
        this.actionsForEvent = actionsForEvent;
    }

    public ArrayList<String> getLanguages() {
        return this.languages;
    }

    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public ArrayList<String> getDeviceTypes() {
        return this.deviceTypes;
    }

    public void setDeviceTypes(ArrayList<String> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    public boolean isDraggable() {
        return this.draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isClonable() {
        return this.clonable;
    }

    public void setClonable(boolean clonable) {
        this.clonable = clonable;
    }

    /**
     * Base items are never persistent; PageAudioItem overrides this to follow its stopOnPageTurn
     * flag.
     */
    public boolean isPersistent() {
        return false;
    }

    public ArrayList<ConditionalProperty> getConditionalProperties() {
        return this.conditionalProperties;
    }

    public void setConditionalProperties(ArrayList<ConditionalProperty> conditionalProperties) {
        this.conditionalProperties = conditionalProperties;
    }

    public float getScale() {
        return this.scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Builds the effective codes once and returns the same cached list afterwards; an empty
     * language list gives all translated languages. Example: languages ["en", "ALL"] yields "en"
     * followed by every code from COAppI18n.getTranslatedLanguages(), and duplicates are not
     * removed, so "en" may appear twice.
     */
    public ArrayList<String> getLanguageCodes() {

        if (this.languageCodes == null) {

            this.languageCodes = new ArrayList<String>();

            if (this.getLanguages().size() == 0) {
                this.languageCodes.addAll(COAppI18n.getTranslatedLanguages());
            } else {
                for (String lang : this.getLanguages()) {
                    // String.equals is case-sensitive, so only the exact upper-case "ALL" expands.
                    if (lang.equals("ALL")) {
                        this.languageCodes.addAll(COAppI18n.getTranslatedLanguages());
                    } else {
                        this.languageCodes.add(lang);
                    }
                }
            }
        }

        return this.languageCodes;
    }

    public View getOriginalView() {
        return originalView;
    }

    public void setOriginalView(View originalView) {
        this.originalView = originalView;
    }

    /*
     * Instance methods
     */

    public boolean hasLayoutValues() {

        // True if any one of the six constraints is set; subclasses treat false as "place at the
        // origin at the content's natural size".
        boolean hasLayoutValues =
                this.left != null ||
                        this.top != null ||
                        this.right != null ||
                        this.bottom != null ||
                        this.width != null ||
                        this.height != null;

        return hasLayoutValues;
    }

    public boolean hasActions() {

        return this.actionsForEvent.size() > 0;
    }

    /**
     * Scans every action list of every event and stops at the first previous- or next-view action;
     * an empty map returns false.
     */
    public boolean hasPreviousOrNextViewActions() {

        for (ArrayList<BaseCatalogAction> actions : this.actionsForEvent.values()) {
            for (BaseCatalogAction action : actions) {
                if (action instanceof GoToPreviousViewAction || action instanceof GoToNextViewAction) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as hasPreviousOrNextViewActions, limited to GoToPreviousViewAction;
     * hasNextViewActions below mirrors it for GoToNextViewAction.
     */
    public boolean hasPreviousViewActions() {

        for (ArrayList<BaseCatalogAction> actions : this.actionsForEvent.values()) {
            for (BaseCatalogAction action : actions) {
                if (action instanceof GoToPreviousViewAction) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasNextViewActions() {

        for (ArrayList<BaseCatalogAction> actions : this.actionsForEvent.values()) {
            for (BaseCatalogAction action : actions) {
                if (action instanceof GoToNextViewAction) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses a zero default size, so a dimension with no width or height and no opposing edge pair
     * comes out as 0.
     */
    public Rectangle calculateLayoutForContainer(View parentView) {

        return this.calculateLayoutForContainer(parentView, Size.getZeroSize());
    }

    /**
     * Computes x, y, width and height against parentView's current getWidth and getHeight;
     * defaultSize is used only when no constraint sets a dimension, and a value type other than
     * ABSOLUTE or PERCENTAGE also leaves the default. Example with a 400x300 parent, left ABSOLUTE
     * 20, right PERCENTAGE 10 and no width: x = 20 and width = 400 - 10*400/100 - 20 = 340.
     */
    public Rectangle calculateLayoutForContainer(View parentView, Size defaultSize) {

        int layoutX = 0;
        int layoutY = 0;
        int layoutW = defaultSize.getWidth();
        int layoutH = defaultSize.getHeight();

        // PERCENTAGE values are percents of the parent width, and the result is truncated to int.
        if (this.left != null) {
            if (this.getLeft().getType().equals(LayoutNumericValueType.ABSOLUTE)) {
                layoutX = this.getLeft().getValue();
            } else if (this.getLeft().getType().equals(LayoutNumericValueType.PERCENTAGE)) {
                layoutX = this.getLeft().getValue() * parentView.getWidth() / 100;
            }
        } else if (this.right != null) {
            if (this.getRight().getType().equals(LayoutNumericValueType.ABSOLUTE)) {
                // With only right set, x is the parent width minus the right value, e.g. 400 - 30
                // = 370; the item's width is not subtracted.
                layoutX = parentView.getWidth() - (int) this.right.getValue();
            } else if (this.getRight().getType().equals(LayoutNumericValueType.PERCENTAGE)) {
                // The cast binds to getValue alone, so the product is formed before the integer
                // division: 10*400/100 = 40.
                layoutX = parentView.getWidth() - (int) this.right.getValue() * parentView.getWidth() / 100;
            }
        }

        if (this.top != null) {
            if (this.getTop().getType().equals(LayoutNumericValueType.ABSOLUTE)) {
                layoutY = this.getTop().getValue();
            } else if (this.top.getType().equals(LayoutNumericValueType.PERCENTAGE)) {
                layoutY = this.getTop().getValue() * parentView.getHeight() / 100;
            }
        } else if (this.bottom != null) {
            if (this.getBottom().getType().equals(LayoutNumericValueType.ABSOLUTE)) {
                layoutY = parentView.getHeight() - (int) this.bottom.getValue();
            } else if (this.getBottom().getType().equals(LayoutNumericValueType.PERCENTAGE)) {
                layoutY = parentView.getHeight() - (int) this.bottom.getValue() * parentView.getHeight() / 100;
            }
        }

        if (this.width != null) {
            if (this.getWidth().getType().equals(LayoutNumericValueType.ABSOLUTE)) {
                layoutW = this.getWidth().getValue();
            } else if (this.getWidth().getType().equals(LayoutNumericValueType.PERCENTAGE)) {
                layoutW = this.getWidth().getValue() * parentView.getWidth() / 100;
            }
        } else if (this.left != null && this.right != null) {
            if (this.getRight().getType().equals(LayoutNumericValueType.ABSOLUTE)) {
                // Width from both edges is the span between the left edge already in layoutX and
                // the right inset: 400 - 30 - 20 = 350 for left 20, right 30.
                layoutW = parentView.getWidth() - (int) this.right.getValue() - layoutX;
            } else if (this.getRight().getType().equals(LayoutNumericValueType.PERCENTAGE)) {
                layoutW = parentView.getWidth() - (int) this.right.getValue() * parentView.getWidth() / 100 - layoutX;
            }
        }

        if (this.height != null) {
            if (this.getHeight().getType().equals(LayoutNumericValueType.ABSOLUTE)) {
                layoutH = this.getHeight().getValue();
            } else if (this.getHeight().getType().equals(LayoutNumericValueType.PERCENTAGE)) {
                layoutH = this.getHeight().getValue() * parentView.getHeight() / 100;
            }
        } else if (this.top != null && this.bottom != null) {
            // Mirrors the width case vertically, using the layoutY computed from top.
            if (this.bottom.getType().equals(LayoutNumericValueType.ABSOLUTE)) {
                layoutH = parentView.getHeight() - (int) this.bottom.getValue() - layoutY;
            } else if (this.getBottom().getType().equals(LayoutNumericValueType.PERCENTAGE)) {
                layoutH = parentView.getHeight() - (int) this.bottom.getValue() * parentView.getHeight() / 100 - layoutY;
            }
        }

        return new Rectangle(layoutX, layoutY, layoutW, layoutH);
    }

    /**
     * Folds only itemId into the usual 31-based hash, giving 31 for a null id, which keeps it
     * consistent with equals.
     */
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;

        result = prime * result + ((this.itemId == null) ? 0 : this.itemId.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Exact class comparison means instances of two different classes are never equal, even
        // with the same itemId.
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        BasePageItem other = (BasePageItem) obj;

        // A null id matches only another null id.
        if (this.itemId == null) {

            if (other.itemId != null) {
                return false;
            }

        } else if (!this.itemId.equals(other.itemId)) {

            return false;
        }

        return true;
    }
}
