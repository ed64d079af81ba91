/*
 * Periodically picks the highest-priority action rule that applies right now in a library and asks
 * the app, through local broadcasts, to open the catalog or catalog page that rule names. start
 * copies and sorts the library's rules once, then a Timer calls processActionRule every 30 seconds
 * after a 5-second delay. getFirstValidActionRule filters the rules by weekday, date range and
 * time-of-day window, and manageActionRuleAction turns the winning rule into an Intent. A
 * broadcast is sent only when the winning rule differs from the previous one, so a rule that stays
 * valid opens its content once.
 */
package com.zenmeren.cointeractiveviewer.scheduler;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.model.library.ActionRule;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.commons.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to schedule catalogs open based on the action rules defined in a library
 *
 */
public class COInteractiveViewerScheduler {

    /**
     * Created anew by each start call; the periodic task runs on this Timer's own background
     * thread, not on the caller's.
     */
    private Timer timer;
    private Library currentLibrary;

    /**
     * Copy of the library's rules, ordered highest priority first, so the first rule that passes
     * every check in getFirstValidActionRule wins.
     */
    private ArrayList<ActionRule> actionRulesSortedByPriority;

    private ActionRulePriorityComparator actionRulePriorityComparator = new ActionRulePriorityComparator();

    public void start(Library library) {

        // A null library, or one with no rules, returns here and leaves any schedule that is
        // already running untouched.
        if (library == null || library.getActionRules().size() == 0) return;

        // Identity check: passing the same Library instance again keeps the running timer instead
        // of restarting it.
        if (library == currentLibrary) return;

        if (currentLibrary != null) {
            stop();
        }

        currentLibrary = library;

        actionRulesSortedByPriority = new ArrayList<ActionRule>();
        actionRulesSortedByPriority.addAll(library.getActionRules());

        // Sorting happens once here, so each tick only scans the list; rules added to the library
        // afterwards are not in this copy.
        Collections.sort(actionRulesSortedByPriority, actionRulePriorityComparator);

        timer = new Timer();
        // The first check runs after 5000 ms and then every 30000 ms, so a rule whose window opens
        // between ticks takes effect up to 30 seconds late.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                processActionRule();
            }
        }, 5000, 30000);

    }

    public void stop() {

        if (timer != null) {
            timer.cancel();
            // currentLibrary is cleared so that a later start with the same library is not skipped
            // by the identity check.
            currentLibrary = null;
        }
    }

    /**
     * Holds the winner of the previous tick, compared with equals so that the same rule is not
     * broadcast again every 30 seconds; stop does not clear it.
     */
    private ActionRule lastActionRule;

    private void processActionRule() {

        ActionRule actionRule = getFirstValidActionRule();

        if (actionRule != null) {

            if (!actionRule.equals(lastActionRule)) {

                LogUtils.d("Processing action rule: " + actionRule.getName());

                lastActionRule = actionRule;

                manageActionRuleAction(actionRule);

            } else {

                LogUtils.d(String.format("Same action rule: %s. Do nothing", actionRule.getName()));
            }


        } else {
            LogUtils.d("No action rules apply.");
        }

    }

    private void manageActionRuleAction(ActionRule actionRule) {

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(COInteractiveViewerApplication.getInstance());

        // A page number takes precedence, and the page command carries library, catalog and page.
        // With only a catalog id, the catalog-open command is sent instead. With neither, nothing
        // is broadcast, although lastActionRule has already been updated.
        if (actionRule.getCatalogPageNumber() != null) {

            Intent i = new Intent();
            i.setAction("NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG_PAGE");
            i.putExtra("LIBRARY_ID", currentLibrary.getLibraryId());
            i.putExtra("EXTRA_CATALOG_ID", actionRule.getCatalogId());
            i.putExtra("EXTRA_CATALOG_PAGE_NUMBER", actionRule.getCatalogPageNumber());
            lbm.sendBroadcast(i);

        } else if (actionRule.getCatalogId() != null) {

            Intent i = new Intent();
            i.setAction("NOTIFICATION_SYNC_SERVER_COMMAND_OPEN_CATALOG");
            i.putExtra("LIBRARY_ID", currentLibrary.getLibraryId());
            i.putExtra("EXTRA_CATALOG_ID", actionRule.getCatalogId());
            lbm.sendBroadcast(i);
        }


    }

    private ActionRule getFirstValidActionRule() {

        Date now = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        long nowTime = cal.getTimeInMillis();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long startOfDayTime = cal.getTimeInMillis();

        // Seconds since local midnight, the unit the start and end hours are compared in; at
        // 08:30:15 this is 8*3600 + 30*60 + 15 = 30615.
        int secondsElapsedFromStartOfDay = (int) ((nowTime - startOfDayTime) / 1000);

        for (ActionRule actionRule : this.actionRulesSortedByPriority) {

            // Checking the days of apply
            if ((!actionRule.isMonday() && dayOfWeek == Calendar.MONDAY) ||
                    (!actionRule.isTuesday() && dayOfWeek == Calendar.TUESDAY) ||
                    (!actionRule.isWednesday() && dayOfWeek == Calendar.WEDNESDAY) ||
                    (!actionRule.isThursday() && dayOfWeek == Calendar.THURSDAY) ||
                    (!actionRule.isFriday() && dayOfWeek == Calendar.FRIDAY) ||
                    (!actionRule.isSaturday() && dayOfWeek == Calendar.SATURDAY) ||
                    (!actionRule.isSunday() && dayOfWeek == Calendar.SUNDAY)) {

                // The rule is skipped when the flag for today's weekday is false; only one clause
                // can match, since dayOfWeek holds a single value.
                continue;
            }

            boolean discardActionRule = false;
            // Checking start and end dates of apply
            if (actionRule.getStartDate() != null && actionRule.getStartDate().after(now)) {
                // A future start date or a past end date discards the rule; a null date leaves
                // that bound open.
                discardActionRule = true;
            }

            if (!discardActionRule && actionRule.getEndDate() != null && actionRule.getEndDate().before(now)) {
                discardActionRule = true;
            }

            // If is invalid because of the dates, continue with the next
            if (discardActionRule) {
                continue;
            }

            // Checking start and end hours of apply
            if (actionRule.getStartHour() != null && actionRule.getEndHour() != null) {

                // When start is before end, the window lies within one day and is inclusive at
                // both ends, so 30615 is kept for 28800..36000.
                if (actionRule.getStartHour() < actionRule.getEndHour()) {

                    if (secondsElapsedFromStartOfDay < actionRule.getStartHour() || secondsElapsedFromStartOfDay > actionRule.getEndHour()) {
                        discardActionRule = true;
                    }
                } else {

                    // Otherwise the window wraps past midnight, and a time is discarded only when
                    // it falls between end and start. With start 79200 and end 21600, 3600 is kept
                    // and 30615 is discarded. Equal start and end values never discard the rule.
                    if (secondsElapsedFromStartOfDay < actionRule.getStartHour() && secondsElapsedFromStartOfDay > actionRule.getEndHour()) {
                        discardActionRule = true;
                    }
                }
            }

            // If is invalid because the hours of start, continue with the next
            if (discardActionRule) {
                continue;
            }

            return actionRule;
        }


        // Null means no rule passed, which processActionRule only logs; lastActionRule is kept, so
        // the same rule becoming valid again is not broadcast again.
        return null;
    }

    class ActionRulePriorityComparator implements Comparator<ActionRule> {

        @Override
        public int compare(ActionRule lhs, ActionRule rhs) {
            // Descending order: the larger priority sorts first, so priorities 1, 5, 3 become 5,
            // 3, 1; ties keep their list order because Collections.sort is stable.
            return lhs.getPriority() == rhs.getPriority() ? 0 : lhs.getPriority() < rhs.getPriority() ? 1 : -1;
        }
    }
}
