package com.welretix.droid.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.resource.util.BitmapUtils;
import com.welretix.droid.views.listener.StateCallback;

/**
 * Базовый виджет, реализующий свайпы - сдвиг контента влево или вправо.
 * При сдвиге больше чем на половину ширины кнопки свайпа контент остаётся открытым
 * и вызывается слушатель.
 */
public abstract class SwipeLayout extends FrameLayout {

//**********************************
//**   === Private internals ===  **
//**********************************
	
	// Поля и переменные
	
	private boolean leftTouched;		// Левая кнопка сдвига захвачена.
	private boolean rightTouched;		// Правая кнопка сдвига захвачена.
	private boolean hasRightView;		// Есть правая вью разворота.
	private boolean hasLeftView;		// Есть левая вью разворота.
	private boolean rightOpened;		// Истина, если свободное место справа.
	private boolean leftOpened;			// Истина, если свободное место слева.
	private volatile boolean contentMoving;	// Контент в движении.
	private volatile int animations;	// Number of the latest animation; an older one stops.
	private float lastTouchX;			// Последняя координата X касания.
	private int touchSlop;				// Величина jitter'а при нажатии.
	private int swipeWidth;				// Ширина кнопок свайпа.
	private LinearLayout slideLayout;	// Контейнер, в котором двигаем.
	private LinearLayout contentLayout;	// Контейнер контента.
	private StateCallback swipeListener;// Слушатель перемещений.
	private boolean firstMeasure = true;// Первое изменение размеров.
	
	// Добавляет вью свайпа, если она есть.
	private boolean attachSwipeView(View view) {
		if (view == null) {
			return false;
		}
		else {
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			}
			// super with index -1 skips the overrides that send children into contentLayout. Added
			// before slideLayout, so it lies beneath it.
			super.addView(view, -1, view.getLayoutParams());
		}
		return true;
	}
	
	// Возвращает вью для отображения справа.
	protected abstract View getSwipeRightView();
	
	// Возвращает вью для отображения слева.
	protected abstract View getSwipeLeftView();
	
	// Аниммационный сдвиг.
	private void animateTo(final int to) {
		
		// Moves 3 px per step, timed on a separate thread and set on the UI thread. The delay starts
		// at 15 ms and falls by 2 down to 3 ms. A new drag or a newer animation stops the loop
		// early and drops its steps; otherwise the final step lands exactly on the target.
		final int animation = ++animations;
		final float from = slideLayout.getX();
		new Thread() {
			@Override
			public void run() {
				// Direction is taken from the current position. For example, from 0 to -96 takes
				// 32 steps of -3.
				boolean left = from - to > 0;
				int step = left ? -3 : 3;
				int sleepTime = 15;
				float x = from;
				
				while (!contentMoving && animation == animations && (left && (int)x > to || 
						!left && (int)x < to)) {
					x += step;
					moveTo(animation, x);
					try { sleep(sleepTime); } catch (InterruptedException e) {}
					if (sleepTime > 4) {
						sleepTime -= 2;
					}
				}
				moveTo(animation, to);
			}
		}.start();
	}
	
	// Sets the position on the UI thread, unless a drag or a newer animation took over.
	private void moveTo(final int animation, final float x) {
		post(new Runnable() {
			@Override
			public void run() {
				if (!contentMoving && animation == animations) {
					slideLayout.setX(x);
				}
			}
		});
	}
	
	// Отменяет нажатие для захваченной дочерней вью.
	private void cancelChildTouch(MotionEvent e) {
		// Sends a cancel to the child that got the down, so it drops its pressed state once a drag
		// begins.
		MotionEvent childEv = MotionEvent.obtain(e.getDownTime(), 
				e.getEventTime(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
		
		if (leftTouched)
			getSwipeLeftView().onTouchEvent(childEv);
		else if (rightTouched)
			getSwipeRightView().onTouchEvent(childEv);
		else
			contentLayout.dispatchTouchEvent(childEv);
	}
	
	// Вызывает слушатель перемещения или отмены.
	private void settle () {
		rightOpened = false;
		leftOpened = false;
		
		// Half of swipeWidth is the threshold. With swipeWidth 100, X at or below -50 snaps open
		// to -100 plus padding and calls onLeftOpened. Otherwise the content returns to padding.
		// swipeListener must be set before any drag ends.
		if (hasLeftView && slideLayout.getX() <= -(swipeWidth / 2)) {
			int shiftTo = -swipeWidth + getPaddingLeft();
			animateTo(shiftTo);
			leftOpened = true;
			swipeListener.onLeftOpened();
		}
		else if (hasRightView && slideLayout.getX() >= (swipeWidth / 2)) {
			int shiftTo = swipeWidth + getPaddingLeft();
			animateTo(shiftTo);
			rightOpened = true;
			swipeListener.onRightOpened();
		}
		else {
			animateTo(getPaddingLeft());
			swipeListener.onClosed();
		}
	}
	
	// Инициализация.
	private void init(AttributeSet attrs) {
		slideLayout = new LinearLayout(getContext());
		slideLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		slideLayout.setBackgroundColor(Color.WHITE);
		// attrs reach the content container, not the sliding one.
		contentLayout = new LinearLayout(getContext(), attrs);
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		slideLayout.addView(contentLayout);
		
		// Swipe views are attached before slideLayout, so they show only where it has slid away.
		hasRightView = attachSwipeView(getSwipeRightView());
		hasLeftView = attachSwipeView(getSwipeLeftView());
		
		super.addView(slideLayout, -1, slideLayout.getLayoutParams());
	}
	
//****************************************
//**   === Overridable methods ===       **
//****************************************

	@Override
	public void addView(View v) {
		// Callers' children go into contentLayout. Only the three-argument form adds to the frame
		// itself.
		contentLayout.addView(v);
	}
	
	@Override
	public void addView(View v, int i) {
		contentLayout.addView(v, i);
	}

	@Override
	public void addView(View v, int i, ViewGroup.LayoutParams params) {
		super.addView(v, i, params);
	}

	@Override
	public void addView(View v, ViewGroup.LayoutParams params) {
		contentLayout.addView(v, params);
	}
	
	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movement of 1 dp per event counts as a drag.
		touchSlop = BitmapUtils.dpToPx(1.0F);
		init(attrs);
	}

	@Override
	public Object getTag() {
		return contentLayout.getTag();
	}

	// Перехватываем все касания.
	@Override
	public boolean onInterceptTouchEvent (MotionEvent e) {
		// Every touch comes here, and onTouchEvent forwards to children by hand.
		return true;
	}
	
	/**
	 * Snaps back without animation or a listener call. closeSwipe animates and calls onClosed.
	 */
	public void resetPosition() {
		if( rightOpened || leftOpened ) {
			animations++;
			slideLayout.setX(getPaddingLeft());
			
			rightTouched = false;
			leftTouched = false;
			leftOpened = false;
			rightOpened = false;
		}
	}
	
	public void closeSwipe(){
		if( rightOpened || leftOpened ) {
			animateTo(getPaddingLeft());
			leftOpened = false;
			rightOpened = false;
			swipeListener.onClosed();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only on the first pass, both containers take the frame's own layout-param width and
		// height.
		if(firstMeasure) {
			firstMeasure = false;
			int width = getLayoutParams().width;
			int height = getLayoutParams().height;
			slideLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			contentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Swipe views are a fifth of the content width at its full height; 500 px of content gives
		// 100 px views. Measured again below so the new params apply.
		swipeWidth = contentLayout.getMeasuredWidth() / 5;
		int height = contentLayout.getMeasuredHeight();
		
		if (hasRightView) {
			View rightView = getSwipeRightView();
			ViewGroup.LayoutParams lp = rightView.getLayoutParams();
			
			if (lp == null) {
				lp = new FrameLayout.LayoutParams(swipeWidth, height);
			} else {
				if (lp.width != swipeWidth || lp.height != height) {
					lp.width = swipeWidth;
					lp.height = height;
				}
			}
			rightView.setLayoutParams(lp);
		}
		
		if (hasLeftView) {
			View leftView = getSwipeLeftView();
			ViewGroup.LayoutParams lp = leftView.getLayoutParams();
			
			if (lp == null) {
				lp = new FrameLayout.LayoutParams(swipeWidth, height);
			} else {
				if (lp.width != swipeWidth || lp.height != height) {
					lp.width = swipeWidth;
					lp.height = height;
				}
			}
			leftView.setLayoutParams(lp);
			// This view is pinned to the right edge and is uncovered when the content slides to
			// negative X.
			leftView.setX(getMeasuredWidth() - swipeWidth - getPaddingRight());
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	// Обработка касаний: сдвиг контента и передача событий дочерним вью.
	@Override
	public boolean onTouchEvent (MotionEvent e) {
		// Multi-pointer events are consumed and ignored.
		if (e.getPointerCount() == 1) {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				lastTouchX = e.getX();
				
				// While a side is open, a down goes only to that side's view if hit. The content
				// gets nothing until it closes.
				if (leftOpened) {
					Rect touchRect = new Rect();
					getSwipeLeftView().getHitRect(touchRect);
					
					if (touchRect.contains((int) e.getX(), (int) e.getY())) {
						getSwipeLeftView().onTouchEvent(e);
						leftTouched = true;
					}
					return true;
				}
				else if (rightOpened) {
					Rect touchRect = new Rect();
					getSwipeRightView().getHitRect(touchRect);
					
					if (touchRect.contains((int) e.getX(), (int) e.getY())) {
						getSwipeRightView().onTouchEvent(e);
						rightTouched = true;
					}
					return true;
				}
				contentLayout.dispatchTouchEvent(e);
			} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				// lastTouchX is updated on every move, so dx is the change since the last event.
				float dx = lastTouchX - e.getX();	// Разница с предыдущим событием.
				lastTouchX = e.getX();
				float newX = slideLayout.getX() - dx;
				
				// Moves smaller than touchSlop are ignored. The first real drag cancels the
				// child's press.
				if (newX != 0 && (dx <= -touchSlop || dx >=touchSlop)) {
					if (!contentMoving) {
						contentMoving = true;
						cancelChildTouch(e);
					}
					
					//случаи, когда одного из свайпов нет
					if(!hasLeftView && dx > 0 && slideLayout.getX() < getPaddingLeft()) return true;
					if(!hasRightView && dx < 0 && slideLayout.getX() > getPaddingLeft()) return true;
					
					// With no view on one side, the content cannot pass padding in that direction.
					// Otherwise it is held within ±swipeWidth of padding.
					if ((!hasRightView && newX > getPaddingLeft()) || 
						(!hasLeftView && newX < getPaddingLeft())){
						newX = getPaddingLeft();
					}
					else{
						if (newX < -swipeWidth + getPaddingLeft())
							newX = -swipeWidth + getPaddingLeft();
						else if (newX > swipeWidth + getPaddingLeft())
							newX = swipeWidth + getPaddingLeft();
					}
					
					slideLayout.setX(newX);
				}
			} else if (contentMoving) {
				// Up or cancel ends a drag and settles. Without a drag, it completes the tap on
				// whichever view got the down.
				contentMoving = false;
				leftTouched = false;
				rightTouched = false;
				settle();
			} else if (leftTouched) {
				getSwipeLeftView().onTouchEvent(e);
				leftTouched = false;
			} else if (rightTouched) {
				getSwipeRightView().onTouchEvent(e);
				rightTouched = false;
			} else
				contentLayout.dispatchTouchEvent(e);
		}
		return true;
	}

	@Override
	public void setBackgroundColor(int color) {
		slideLayout.setBackgroundColor(color);
	}
	
//****************************************
//**   === Public methods ===            **
//****************************************
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		contentLayout.setOnClickListener(listener);
	}
	
	// Устанавливает слушатель свайпов.
	public void setOnSwipedListener(StateCallback listener) {
		swipeListener = listener;
	}

	public void setOrientation(int orientation) {
		contentLayout.setOrientation(orientation);
	}

	@Override
	public void setTag (Object tag) {
    	contentLayout.setTag(tag);
    }
	
	
}
