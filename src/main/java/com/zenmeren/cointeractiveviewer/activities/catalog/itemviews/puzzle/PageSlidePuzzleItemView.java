package com.zenmeren.cointeractiveviewer.activities.catalog.itemviews.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.zenmeren.cointeractiveviewer.model.Rectangle;
import com.zenmeren.cointeractiveviewer.model.pageitem.PageSlidePuzzleItem;

import java.util.ArrayList;
import java.util.Random;

/**
 * Sliding-tile puzzle over the item's image, cut into numHorizontalPieces x numVerticalPieces
 * pieces that fill the item's frame. The last piece is left out to make the empty slot, and
 * tapping a tile beside the empty slot slides it in. The puzzle starts shuffled by random legal
 * slides, so it can always be solved. When every piece is back in its place the missing piece is
 * shown, taps are ignored and the listener is told.
 */
@SuppressWarnings("deprecation")
public class PageSlidePuzzleItemView extends AbsoluteLayout implements View.OnClickListener {

	public interface IPageSlidePuzzleItemViewListener {
		void puzzleFinished();
	}

	private static final int SHUFFLE_MOVES_PER_PIECE = 20;
	private static final int SLIDE_DURATION = 150;

	private Rectangle rectangle;
	private PageSlidePuzzleItem pageSlidePuzzleItem;
	private IPageSlidePuzzleItemViewListener puzzleListener;
	private Random random = new Random();

	private int numColumns;
	private int numRows;
	private int tileWidth;
	private int tileHeight;

	/**
	 * Piece in each slot, row by row. Piece i belongs in slot i; the last piece is the empty one.
	 */
	private int[] pieceInSlot;
	private int emptySlot;
	/**
	 * View of each piece, by piece.
	 */
	private ImageView[] pieceViews;
	private boolean finished;

	public PageSlidePuzzleItemView(Context context, Rectangle rectangle, PageSlidePuzzleItem pageSlidePuzzleItem) {
		super(context);
		this.rectangle = rectangle;
		this.pageSlidePuzzleItem = pageSlidePuzzleItem;
	}

	public void setPuzzleListener(IPageSlidePuzzleItemViewListener puzzleListener) {
		this.puzzleListener = puzzleListener;
	}

	/**
	 * Cuts the image into tiles and shuffles them. Sizes come from the item's frame, so this works
	 * before the view has been laid out.
	 */
	public void configure() {
		removeAllViews();
		finished = false;

		numColumns = pageSlidePuzzleItem.getNumHorizontalPieces();
		numRows = pageSlidePuzzleItem.getNumVerticalPieces();
		if (numColumns <= 0 || numRows <= 0) {
			pieceInSlot = new int[0];
			pieceViews = new ImageView[0];
			return;
		}

		int numPieces = numColumns * numRows;
		tileWidth = rectangle.getWidth() / numColumns;
		tileHeight = rectangle.getHeight() / numRows;

		Bitmap image = pageSlidePuzzleItem.getImageContainer() != null
				? pageSlidePuzzleItem.getImageContainer().getImage() : null;

		pieceInSlot = new int[numPieces];
		pieceViews = new ImageView[numPieces];
		for (int piece = 0; piece < numPieces; piece++) {
			pieceInSlot[piece] = piece;

			ImageView pieceView = new ImageView(getContext());
			pieceView.setScaleType(ScaleType.FIT_XY);
			pieceView.setPadding(0, 0, 0, 0);
			pieceView.setTag(piece);
			pieceView.setOnClickListener(this);
			if (image != null) {
				pieceView.setImageBitmap(cutPiece(image, piece));
			}
			pieceViews[piece] = pieceView;
			addView(pieceView, getLayoutParamsForSlot(piece));
		}

		emptySlot = numPieces - 1;
		pieceViews[numPieces - 1].setVisibility(View.INVISIBLE);

		shuffle();
	}

	/**
	 * Part of the image that piece shows, in the image's own pixels.
	 */
	private Bitmap cutPiece(Bitmap image, int piece) {
		int column = piece % numColumns;
		int row = piece / numColumns;
		int left = column * image.getWidth() / numColumns;
		int top = row * image.getHeight() / numRows;
		int right = (column + 1) * image.getWidth() / numColumns;
		int bottom = (row + 1) * image.getHeight() / numRows;
		return Bitmap.createBitmap(image, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
	}

	private AbsoluteLayout.LayoutParams getLayoutParamsForSlot(int slot) {
		return new AbsoluteLayout.LayoutParams(tileWidth, tileHeight,
				(slot % numColumns) * tileWidth, (slot / numColumns) * tileHeight);
	}

	/**
	 * Random slides into the empty slot, never undoing the previous one, until the puzzle is not
	 * solved. A single piece cannot be shuffled.
	 */
	private void shuffle() {
		if (pieceInSlot.length < 2) {
			return;
		}

		int previousEmptySlot = -1;
		int moves = SHUFFLE_MOVES_PER_PIECE * pieceInSlot.length;
		for (int i = 0; i < moves || isSolved(); i++) {
			ArrayList<Integer> candidates = new ArrayList<Integer>();
			for (int slot = 0; slot < pieceInSlot.length; slot++) {
				if (isBesideEmptySlot(slot) && slot != previousEmptySlot) {
					candidates.add(slot);
				}
			}
			if (candidates.isEmpty()) {
				candidates.add(previousEmptySlot);
			}
			previousEmptySlot = emptySlot;
			moveToEmptySlot(candidates.get(random.nextInt(candidates.size())));
		}

		for (int slot = 0; slot < pieceInSlot.length; slot++) {
			pieceViews[pieceInSlot[slot]].setLayoutParams(getLayoutParamsForSlot(slot));
		}
	}

	private boolean isBesideEmptySlot(int slot) {
		int columnDistance = Math.abs(slot % numColumns - emptySlot % numColumns);
		int rowDistance = Math.abs(slot / numColumns - emptySlot / numColumns);
		return columnDistance + rowDistance == 1;
	}

	/**
	 * Swaps the piece in slot with the empty one, in the model only.
	 */
	private void moveToEmptySlot(int slot) {
		int piece = pieceInSlot[slot];
		pieceInSlot[slot] = pieceInSlot[emptySlot];
		pieceInSlot[emptySlot] = piece;
		emptySlot = slot;
	}

	private boolean isSolved() {
		for (int slot = 0; slot < pieceInSlot.length; slot++) {
			if (pieceInSlot[slot] != slot) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		if (finished) {
			return;
		}

		int piece = (Integer) view.getTag();
		int slot = 0;
		while (pieceInSlot[slot] != piece) {
			slot++;
		}
		if (!isBesideEmptySlot(slot)) {
			return;
		}

		int targetSlot = emptySlot;
		moveToEmptySlot(slot);
		pieceViews[pieceInSlot[emptySlot]].setLayoutParams(getLayoutParamsForSlot(emptySlot));
		slideTo(view, slot, targetSlot);

		if (isSolved()) {
			finished = true;
			pieceViews[pieceViews.length - 1].setVisibility(View.VISIBLE);
			if (puzzleListener != null) {
				puzzleListener.puzzleFinished();
			}
		}
	}

	/**
	 * Moves the tile to its new slot and animates it there from the old one.
	 */
	private void slideTo(View view, int fromSlot, int toSlot) {
		AbsoluteLayout.LayoutParams from = getLayoutParamsForSlot(fromSlot);
		AbsoluteLayout.LayoutParams to = getLayoutParamsForSlot(toSlot);
		view.setLayoutParams(to);
		view.setTranslationX(from.x - to.x);
		view.setTranslationY(from.y - to.y);
		view.animate().translationX(0).translationY(0).setDuration(SLIDE_DURATION);
	}

}
