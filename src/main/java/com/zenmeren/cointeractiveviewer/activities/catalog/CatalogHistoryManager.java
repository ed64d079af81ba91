/*
 * Keeps a browser-style back/forward history of catalog page numbers: pushPage records a visited
 * page, the two step methods move along the list, and isFirstPage/isLastPage tell callers whether
 * a step is possible. Every method shares the list and currentPosition, which is -1 while the list
 * is empty and otherwise indexes the page being shown.
 */
package com.zenmeren.cointeractiveviewer.activities.catalog;

import java.util.ArrayList;

public class CatalogHistoryManager {

	private ArrayList<Integer> pageHistory;
	private int currentPosition;
	
	public CatalogHistoryManager(){
		clearHistory();
	}
	
	public void clearHistory(){
		pageHistory = new ArrayList<Integer>();
		currentPosition = -1;
	}
	
	public void pushPage(int numPage){
		// Pushing the page already shown leaves the history and position unchanged.
		if (pageHistory.size() > 0 && currentPosition >= 0 && currentPosition < pageHistory.size()) {
			int previousPage = pageHistory.get(currentPosition);
			if (numPage == previousPage) {
				return;
			}
		}
		
		if (isLastPage()) {
			// Pushing the page right before the current one is treated as going back
			if ((currentPosition - 1) >= 0) {
				int previousPage = pageHistory.get(currentPosition-1);
				if (previousPage == numPage) {
					currentPosition--;
					return;
				}
			}
			
			pageHistory.add(numPage);
		} else {
			// Discard the forward history before adding the new page
			int previousPage = pageHistory.get(currentPosition);
			if (previousPage != numPage) {
				int lastElement = pageHistory.size()-1;
				// Example: history [3,7,9] at position 1, pushing 5 removes 9 and gives [3,7,5] at
				// position 2.
				for (int i = lastElement; i > currentPosition; i--){
					pageHistory.remove(pageHistory.size()-1);
				}	
				pageHistory.add(numPage);
			}
			
		}
		
		currentPosition = pageHistory.size()-1;
		
	}
	
	/**
	 * No bounds check here; callers should step only when isLastPage is false, and go back only
	 * when isFirstPage is false.
	 */
	public int getNextNumPageAndGoNext(){
		currentPosition++;
		return pageHistory.get(currentPosition);
	}
	
	public int getPreviousNumPageAndGoBack(){
		currentPosition--;
		return pageHistory.get(currentPosition);
	}
	
	public boolean isFirstPage(){
		// True at position 0 and also at -1 on an empty history, so there is never an earlier page
		// to return to.
		return currentPosition < 1;
	}
	
	public boolean isLastPage(){
		// Also true on an empty history, since size-1 and currentPosition are both -1.
		return (pageHistory.size()-1) == currentPosition; 
	}
	
}
