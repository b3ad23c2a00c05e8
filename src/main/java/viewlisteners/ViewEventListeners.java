/*
 * Holds at most one listener for each kind of view event and forwards events to them. Each
 * dispatch method calls its listener only when one is set and does nothing otherwise. The draw and
 * error listeners have no dispatch method; callers fetch them through getters and must check them
 * for null.
 */
package viewlisteners;

import android.view.MotionEvent;

import app.pdflink.LinkHandler;

import pdf.render.PageLink;

public class ViewEventListeners
{
	public IndexListener      indexListener;
	public ErrorListener      errorListener;
	public ErrorIndexListener errorIndexListener;
	public PageListener       pageListener;
	public SizeListener       sizeListener;
	public ValueListener      valueListener;
	public DrawListener       drawListener;
	public DrawListener       postDrawListener;
	public TouchListener      touchListener;
	public LongPressListener  longPressListener;
	public LinkHandler        dataListener;

	/**
	 * Page links are passed to the LinkHandler only if one has been set with setDataListener.
	 */
	public void dispatchData(PageLink pageLinks){
		if(dataListener != null){
			dataListener.handle(pageLinks);
		}
	}

	public void dispatchIndex(int index)
	{
		if (indexListener != null) {
			indexListener.onIndex(index);
		}
	}

	public void dispatchLongPress(MotionEvent e)
	{
		if (longPressListener != null) {
			longPressListener.onLongPress(e);
		}
	}

	/**
	 * Both arguments are passed to onSize in the order given.
	 */
	public void dispatchSize(int currentPage, int currentPage1)
	{
		if (sizeListener != null) {
			sizeListener.onSize(currentPage, currentPage1);
		}
	}

	/**
	 * Returns true only when an index-aware listener took the error, so a caller can fall back to
	 * another path when it gets false.
	 */
	public boolean dispatchError(int index, Throwable exception)
	{
		if (errorIndexListener != null) {
			errorIndexListener.onErrorAt(index, exception);
			return true;
		} else {
			return false;
		}
	}

	public void dispatchValue(int position, float offset)
	{
		if (valueListener != null) {
			valueListener.onValue(position, offset);
		}
	}

	public void dispatchPage(int currentPage)
	{
		if (pageListener != null) {
			pageListener.onPage(currentPage);
		}
	}

	public boolean dispatchTouch(MotionEvent e)
	{
		// With no listener set, this returns false, meaning the event was not consumed.
		return touchListener != null && touchListener.onTouch(e);
	}

	public DrawListener getDrawListener()
	{
		return drawListener;
	}

	public DrawListener getPostDrawListener()
	{
		return postDrawListener;
	}

	public ErrorListener getErrorListener()
	{
		return errorListener;
	}

	public void setDataListener(LinkHandler handler){
		this.dataListener = handler;
	}

	/**
	 * Each setter replaces the previous listener; passing null turns that event off.
	 */
	public void setDrawListener(DrawListener l)
	{
		drawListener = l;
	}

	public void setPostDrawListener(DrawListener l)
	{
		postDrawListener = l;
	}

	public void setErrorListener(ErrorListener l)
	{
		errorListener = l;
	}

	public void setIndexListener(IndexListener l)
	{
		indexListener = l;
	}

	public void setLongPressListener(LongPressListener l)
	{
		longPressListener = l;
	}

	public void setSizeListener(SizeListener l)
	{
		sizeListener = l;
	}

	public void setErrorIndexListener(ErrorIndexListener l)
	{
		errorIndexListener = l;
	}

	public void setValueListener(ValueListener l)
	{
		valueListener = l;
	}

	public void setPageListener(PageListener l)
	{
		pageListener = l;
	}

	public void setTouchListener(TouchListener l)
	{
		touchListener = l;
	}

}
