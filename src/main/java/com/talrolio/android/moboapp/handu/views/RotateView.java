/*
 * Draws a ring of buttons laid along an arc, plus three fixed icons, into an offscreen bitmap the
 * size of the background image, then scales that bitmap to the view's width and pins it to the
 * bottom of the view. Touches go through a GestureDetector: dragging inside the ring turns it, a
 * tap is turned into a hit code by RotateViewUtil.inWhichButton and reported to the click
 * listener, and lifting the finger snaps an over-turned ring back inside its limits. One Handler
 * runs every animation by re-posting a message every ANIMATION_INTERVAL ms, stepping either
 * current_degree (ring rotation in radians) or draw_height (menu slide). focusButton,
 * highLightArea and heightOffset are static and are read by RotateViewUtil too, and onLayout must
 * run initRect before onDraw or changeMenuState read distRect.
 */
package com.talrolio.android.moboapp.handu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talrolio.android.moboapp.handu.views.RotateViewUtil.OnRotateViewClickListener;
import com.talrolio.android.moboapp.handu.views.RotateViewUtil.RC;

import java.io.IOException;

public class RotateView extends View implements GestureDetector.OnGestureListener {
	
	/**
	 * Called when the slide finishes; isShown is true after the show slide and false after the
	 * hide slide.
	 */
	public interface AnimationEndListener{
		public void onAnimationEnd(boolean isShown);
	}
	
	/**
	 * Message codes for animatHandler: 1 to 4 turn the ring, 5 and 6 slide the menu out or in, and
	 * the handler has no case for PLAY.
	 */
	public static final int ROTATE_FIRST_BUTTON=1;
	
	public static final int ROTATE_LAST_BUTTON=2;

	public static final int ROTATE_LEFT =3;

	public static final int ROTATE_RIGHT=4;
	
	public static final int PLAY=0;
	
	public static final int ANIMATION_HIDE=5;
	public static final int ANIMATION_SHOW=6;
	
	public boolean isViewShow =true;
	
	public static final String BACKGROUND_NAME="bg_background.png";
	
	/**
	 * Filled by initBitmap with one asset name per button, index i giving
	 * "btn_dialer_unclick_i.png"; being static, every new view rewrites it.
	 */
	public static String[] BUTTON_UNCLICK_NAME;
	
	public static String[] BUTTON_CLICKED_NAME;
	
	private AnimationEndListener onAnimationEndListener;
	
	
    private OnRotateViewClickListener onClickListener;

    public void setOnRotateViewClickListener(OnRotateViewClickListener onClickListener){
		this.onClickListener=onClickListener;
    }
    
	/**
	 * Static, so each new RotateView replaces it and later messages act on the newest instance.
	 */
	static Handler animatHandler;
	
	/**
	 * Ring buttons are numbered 1 to buttonCount and icons use RotateViewUtil's negative AREA_
	 * codes; -3 equals AREA_HOME, so home starts selected.
	 */
	public static int focusButton=-3;
	public static int highLightArea=-3;
	
	public static int ANIMATION_TIME=400;//ms
	public static int ANIMATION_INTERVAL=20;//ms
	
	/**
	 * Pixels from the view's top down to the top of the drawn menu, set in initRect and used by
	 * RotateViewUtil to move touch y into image coordinates.
	 */
	public static float heightOffset=0f;
	
	public static final String SHOPING_NAME="btn_shop_unclick.png";
	
	public static final String SHOPING_CLICKED_NAME="btn_shop_click.png";
	
	public static final String SETTING_NAME="btn_setting_unclick.png";
	public static final String SETTING_CLICKED_NAME="btn_setting_click.png";
	
	public static final String HOME_NAME="homeUnClick.png";
	public static final String HOME_CLICKED_NAME="homeClick.png";
	
	/**
	 * Step per frame of 5 degrees, about 0.0873 rad; checkRollBackAnimation flips its sign to
	 * choose the snap-back direction.
	 */
	public static float rotateVelocity=(float) (5f/180f*Math.PI);
	
	
	Bitmap backgroundBitmap;
	Bitmap[] buttonUnClickBitmap;
	Bitmap[] buttonClickedBitmap;
	Bitmap shopBitmap;
	Bitmap shopClickedBitmap;
	Bitmap settingBitmap;
	Bitmap settingClickedBitmap;

	Bitmap homeBitmap;
	Bitmap homeClickedBitmap;
	
	/**
	 * Drawn at the background's native pixel size, so all layout maths works in image pixels and
	 * onDraw only scales the finished picture.
	 */
	public Bitmap canvasBitmp;
	Canvas canvas;
		
	Paint paint;
	
	GestureDetector gestureDetector;
	MotionEvent downEvent;

	public boolean downInButtonCircle;
	Context context;
	
	public RotateView(Context context){
		super(context);
		this.context=context;
		initBitmap();
		initPaint();
		init();
	}
	
	
	private void init(){
		gestureDetector=new GestureDetector(getContext(), this);
		// Each case takes one step toward its target, redraws and re-posts itself; once the target
		// is reached or passed it sets the exact target, so the last step never overshoots.
		animatHandler=new Handler(){
			public void dispatchMessage(android.os.Message msg) {
				switch (msg.what) {
				case ROTATE_FIRST_BUTTON:
					// Relies on rotateVelocity being negative, as checkRollBackAnimation sets it,
					// so current_degree falls to max_rotate.
					if(current_degree>RC.max_rotate){
						current_degree+=rotateVelocity;
						invalidate();
						animatHandler.sendEmptyMessageDelayed(ROTATE_FIRST_BUTTON, ANIMATION_INTERVAL);
					}else{
						current_degree=RC.max_rotate;
						invalidate();
					}
					
					break;
				case ROTATE_LAST_BUTTON:
					if(current_degree<RC.min_rotate){
						current_degree+=rotateVelocity;
						invalidate();	
						animatHandler.sendEmptyMessageDelayed(ROTATE_LAST_BUTTON, ANIMATION_INTERVAL);
					}else{
						current_degree=RC.min_rotate;
						invalidate();
					}
					break;
				case ROTATE_LEFT:
					// focusButton - 1 turns the 1-based button into a buttonPosition index, so
					// focusButton must be between 1 and buttonCount here.
					if(current_degree>RC.buttonPosition[focusButton-1]){
						current_degree-=Math.abs(rotateVelocity);
						invalidate();
						animatHandler.sendEmptyMessageDelayed(ROTATE_LEFT, ANIMATION_INTERVAL);
					   }else{
						    current_degree=RC.buttonPosition[focusButton-1];
							invalidate();
					   }
					break;
				case ROTATE_RIGHT:
					if(current_degree<RC.buttonPosition[focusButton-1]){
						current_degree+=Math.abs(rotateVelocity);
						invalidate();
						animatHandler.sendEmptyMessageDelayed(ROTATE_RIGHT, ANIMATION_INTERVAL);
					}else{
						current_degree=RC.buttonPosition[focusButton-1];
						invalidate();
					}
					break;
				case ANIMATION_HIDE:
					if(draw_height<distRect.height()){
						draw_height+=drawHeight_interval;
						invalidate();
						animatHandler.sendEmptyMessageDelayed(ANIMATION_HIDE, ANIMATION_INTERVAL);
					}else{
						draw_height=distRect.height();
						invalidate();
						// The listener must have been set by changeMenuState; needPassOn then
						// sends later touches to the default View handling while the menu is
						// hidden.
						onAnimationEndListener.onAnimationEnd(false);
						needPassOn =true;
					}
					break;
				case ANIMATION_SHOW:
					if(draw_height>0){
						draw_height-=drawHeight_interval;
						invalidate();
						animatHandler.sendEmptyMessageDelayed(ANIMATION_SHOW, ANIMATION_INTERVAL);
					}else{
						draw_height=0;
						invalidate();
						onAnimationEndListener.onAnimationEnd(true);
						needPassOn =false;
					}
					break;
				}
				super.dispatchMessage(msg);
			};
		};
		
	}

	/**
	 * Decodes every bitmap from assets, copies the background size into RC.bgWidth and
	 * RC.bgHeight, then builds the offscreen canvas from that size; an IOException is only
	 * printed, leaving the remaining bitmaps null.
	 */
	private void initBitmap(){
		RotateView.BUTTON_UNCLICK_NAME=new String[RotateViewUtil.RC.buttonCount];
		RotateView.BUTTON_CLICKED_NAME=new String[RotateViewUtil.RC.buttonCount];
		for(int i=0;i<RotateViewUtil.RC.buttonCount;i++){
			RotateView.BUTTON_UNCLICK_NAME[i]="btn_dialer_unclick_"+i+".png";
			RotateView.BUTTON_CLICKED_NAME[i]="btn_dialer_click_"+i+".png";
		}
		try {
			shopBitmap=BitmapFactory.decodeStream(getResources().getAssets().open(SHOPING_NAME));
			shopClickedBitmap=BitmapFactory.decodeStream(getResources().getAssets().open(SHOPING_CLICKED_NAME));
			settingBitmap=BitmapFactory.decodeStream(getResources().getAssets().open(SETTING_NAME));
			settingClickedBitmap=BitmapFactory.decodeStream(getResources().getAssets().open(SETTING_CLICKED_NAME));
			backgroundBitmap=BitmapFactory.decodeStream(getResources().getAssets().open(BACKGROUND_NAME));
			homeBitmap=BitmapFactory.decodeStream(getResources().getAssets().open(HOME_NAME));
			homeClickedBitmap=BitmapFactory.decodeStream(getResources().getAssets().open(HOME_CLICKED_NAME));
			RC.bgWidth=backgroundBitmap.getWidth();
			RC.bgHeight=backgroundBitmap.getHeight();
			buttonUnClickBitmap=new Bitmap[RotateViewUtil.RC.buttonCount];
			buttonClickedBitmap=new Bitmap[RotateViewUtil.RC.buttonCount];
			for(int i=0;i<RotateViewUtil.RC.buttonCount;i++){
				buttonUnClickBitmap[i]=BitmapFactory.decodeStream(getResources().getAssets().open(RotateView.BUTTON_UNCLICK_NAME[i]));
				buttonClickedBitmap[i]=BitmapFactory.decodeStream(getResources().getAssets().open(RotateView.BUTTON_CLICKED_NAME[i]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		canvasBitmp=Bitmap.createBitmap((int)RC.bgWidth, (int)RC.bgHeight, Bitmap.Config.ARGB_8888 );
		canvas=new Canvas(canvasBitmp);
		
		// Gives the rotated button bitmaps filtering and anti-aliasing when drawn through a
		// matrix.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG));
		
	}
	
	float o_x;
	float o_y;
	/**
	 * Pixels the menu is pushed down: 0 means fully shown, distRect.height() means fully hidden.
	 */
	int draw_height;
	
	Rect srcRect;
	/**
	 * Fits the image to the view width keeping its aspect ratio. Example: a 1080x1920 view with a
	 * 721x180 image gives scale 1.498, height 269, distRect top and heightOffset 1651, and o_y =
	 * 1651 + 878 * 1.498 = 2966, a ring centre far below the screen.
	 */
	private void initRect(){
		this.srcRect=new Rect(0,0,(int)RC.bgWidth,(int)RC.bgHeight);
		int height=(int) (getWidth()/RC.bgWidth*RC.bgHeight);
		this.distRect=new Rect(0,getHeight()-height,getWidth(),getHeight());
		this.o_x=getWidth()/2f;
		this.o_y=getHeight()-height+RC.midPoint.y*(getWidth()/RC.bgWidth);
		RC.scales=getWidth()/RC.bgWidth;
		heightOffset=getHeight()-distRect.height();
	}
	
	private void initPaint(){
		paint=new Paint();
		paint.setAntiAlias(true);
	}
	
	/**
	 * Ring rotation in radians, starting at -0.63 button widths, about -0.145.
	 */
	float current_degree=-0.63f*RC.btnAngle;
	
	Matrix drawMatrix=new Matrix();

	/**
	 * The translate puts each button top-centred 22 px down, then it is turned about the ring
	 * centre midPoint. beta is in radians and is negated and converted to degrees: with
	 * rotateConter 0, button 0 gets beta 0.314 and is turned 18 degrees counter-clockwise toward
	 * the left edge, and each next button sits btnAngle further right.
	 */
	private void drawBitmap(double rotateConter){
		
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		
		for (int i = 0; i < RotateViewUtil.RC.buttonCount; i++) {
			drawMatrix.reset();
			float offset=(float) (i*RC.btnAngle+rotateConter);
			float beta=-RC.btnAngle/2f+RC.bgAngle/2f-offset;
			drawMatrix.postTranslate(RC.bgWidth/2f-RC.btnWidth/2f, 22);
			drawMatrix.postRotate((float)-(beta/Math.PI*180),RC.midPoint.x,RC.midPoint.y);
			
			// Ring button numbers are 1-based, hence i + 1; the icons compare against the AREA_
			// codes instead.
			if(focusButton==i+1||highLightArea==i+1){
				canvas.drawBitmap(buttonClickedBitmap[i], drawMatrix, paint);
			}else{
				canvas.drawBitmap(buttonUnClickBitmap[i], drawMatrix, paint);
			}
		}
		if(focusButton==RotateViewUtil.AREA_CART){
			canvas.drawBitmap(shopClickedBitmap,RC.cartArea.left,RC.cartArea.top,paint);
		}else{
			canvas.drawBitmap(shopBitmap,RC.cartArea.left,RC.cartArea.top,paint);
		}
		if(focusButton==RotateViewUtil.AREA_ACCOUNT){
			canvas.drawBitmap(settingClickedBitmap,RC.accountArea.left,RC.accountArea.top,paint);	
		}else{
			canvas.drawBitmap(settingBitmap,RC.accountArea.left,RC.accountArea.top,paint);		
		}
		if(focusButton==RotateViewUtil.AREA_HOME||highLightArea==RotateViewUtil.AREA_HOME){
			canvas.drawBitmap(homeClickedBitmap,RC.homeArea.left,RC.homeArea.top,paint);	
		}else{
			canvas.drawBitmap(homeBitmap,RC.homeArea.left,RC.homeArea.top,paint);
		}
		
	}
	
	Rect distRect;
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn when fully hidden. Only at draw_height 0 is the offscreen picture
		// rebuilt; during a slide the last picture is reused, and moving both top and bottom keeps
		// its size while shifting it down.
		if(draw_height!=distRect.height()){
			if(draw_height==0){
				drawBitmap(current_degree);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG));
				canvas.drawBitmap(canvasBitmp, srcRect, distRect, paint);
			}else{
				Rect dist=new Rect(distRect);
				dist.top=distRect.top+draw_height;
				dist.bottom+=draw_height;
				canvas.drawBitmap(canvasBitmp, srcRect,dist, paint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed,int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		initRect();
	}

	/**
	 * While needPassOn is set, touches go to View and false is returned. ACTION_UP goes through
	 * onUp so snap-back and selection run; every other action goes straight to the detector.
	 */
	public final boolean onTouchEvent(MotionEvent event){
		if(needPassOn){
			super.onTouchEvent(event);
			return false;
		}else{
			if(event.getAction()==MotionEvent.ACTION_UP){
				
				return onUp(event);
			}else{
				return gestureDetector.onTouchEvent(event);
			}
		}
		
	};
	
	public boolean isNeedPassOn() {
		return needPassOn;
	}

	public void setNeedPassOn(boolean needPassOn) {
		this.needPassOn = needPassOn;
	}

	public boolean needPassOn =false;
	
	/**
	 * Passes the up event to the detector first, which may fire onSingleTapUp, then starts any
	 * snap-back, then commits highLightArea into focusButton only when it is a ring button or
	 * home.
	 */
	private final boolean onUp(MotionEvent event){
		boolean needInterpretation=gestureDetector.onTouchEvent(event);
		checkRollBackAnimation();
		if(focusButton!=highLightArea){
			if(highLightArea>0||highLightArea==RotateViewUtil.AREA_HOME){
				focusButton=highLightArea;
			}
		}
		invalidate();
		return needInterpretation;
	}

	/**
	 * Chooses the sign of rotateVelocity so the handler's addition moves back toward the crossed
	 * limit. Example: at -0.6, below min_rotate of -0.519, one positive step gives -0.513 and the
	 * next message clamps to -0.519.
	 */
	private final void checkRollBackAnimation(){
		if (current_degree < RC.min_rotate) {
				Message msgMessage=animatHandler.obtainMessage();
				msgMessage.what=ROTATE_LAST_BUTTON;
				msgMessage.arg1=ANIMATION_TIME/ANIMATION_INTERVAL;
				rotateVelocity=Math.abs(rotateVelocity);
				animatHandler.sendMessage(msgMessage);
		} else if (current_degree > RC.max_rotate) {
			Message msgMessage=animatHandler.obtainMessage();
			msgMessage.what=ROTATE_FIRST_BUTTON;
			msgMessage.arg1=ANIMATION_TIME/ANIMATION_INTERVAL;
			rotateVelocity=-Math.abs(rotateVelocity);
			animatHandler.sendMessage(msgMessage);
		}
	}



	/*
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view
	 * .MotionEvent)
	 */
	@Override
	public final boolean onDown(MotionEvent e) {
		
		// Returning false for the down event makes onTouchEvent return false, so the view gets no
		// more events of that gesture.
		if(e.getY()<heightOffset){
			return false;
		}
		downEvent = e;
		downInButtonCircle = RotateViewUtil.inButtonCircleArae(downEvent.getX(), downEvent.getY());
		int focus = RotateViewUtil.inWhichButton(current_degree,e.getX(), e.getY());
		// Both branches save the old focus into highLightArea and make the hit the new
		// focusButton; a miss (0) changes neither.
		if(focus > 0 || focus == RotateViewUtil.AREA_HOME){
			highLightArea = focusButton;
			focusButton = focus;
		}else if(focus<0){
			highLightArea = focusButton;
			focusButton = focus;
		}
		System.out.println("highLightArea="+highLightArea+"focusButton="+focusButton+"focus"+focus);
		invalidate();
		return true;
	}

	/*
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android
	 * .view.MotionEvent)
	 */
	@Override
	public final void onShowPress(MotionEvent e) {
		System.out.println("RotateView.onShowPress()");
	}

	/*
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android
	 * .view.MotionEvent)
	 */
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		// Ring buttons and home update both selection fields; for cart and account, focusButton
		// already holds the code from onDown. The listener must be set before any tap hits
		// something.
		int focus = RotateViewUtil.inWhichButton(current_degree,e.getX(), e.getY());
		if(focus>0||focus== RotateViewUtil.AREA_HOME){
			highLightArea=focus;
			focusButton=focus;
		}
		if(focus!=0){
			onClickListener.onViewClicked(focusButton);
		}
		return false;
	}

	/*
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view
	 * .MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		System.out.println("RotateView.onScroll()");
		// Turns the horizontal step into an angle with asin(distanceX / distance from the ring
		// centre to the down point); dragging right makes distanceX negative and raises
		// current_degree, with no clamp until onUp.
		if (downInButtonCircle) {
			float beta = (float) (Math.asin(distanceX/ Math.sqrt(Math.pow(o_x - e1.getX(), 2)+ Math.pow(o_y - e1.getY(), 2))));
			float new_degree = current_degree - beta;
			current_degree = new_degree;
			invalidate();
		}
		return false;
	}

	/*
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onLongPress(android.view
	 * .MotionEvent)
	 */
	@Override
	public final void onLongPress(MotionEvent e) {
		System.out.println("RotateView.onLongPress()");
	}

	/*
	 * 
	 * @see
	 * android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent
	 * , android.view.MotionEvent, float, float)
	 */
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		System.out.println("RotateView.onFling()");
		return false;
	}

	
	/**
	 * position is a 1-based ring button; comparing it with the old focus picks the direction, and
	 * the handler turns until current_degree reaches buttonPosition[position - 1].
	 */
	public final void rotatePostion(int position){
		if(position>focusButton){
			highLightArea=position;
			focusButton=position;
			animatHandler.sendEmptyMessage(ROTATE_LEFT);
		}else if(position<focusButton){
			highLightArea=position;
			focusButton=position;
			animatHandler.sendEmptyMessage(ROTATE_RIGHT);
		} 
		if(current_degree>RC.buttonPosition[position-1]){
			animatHandler.sendEmptyMessage(ROTATE_LEFT);
		}else if(current_degree>RC.buttonPosition[position-1]){
			animatHandler.sendEmptyMessage(ROTATE_RIGHT);
		}
	}
	
	private int drawHeight_interval =1;
	private int hide_animation_time=200;

	/**
	 * Splits the slide into 200 / 20 = 10 frames; a 269 px menu moves 26 px per frame and the last
	 * frame clamps, so initRect must already have set distRect.
	 */
	public final void changeMenuState(boolean isShow,AnimationEndListener onAnimationEndListener){
		this.onAnimationEndListener =onAnimationEndListener;
		float times =hide_animation_time/ANIMATION_INTERVAL;
		drawHeight_interval =(int) ((distRect.height()/times));
		animatHandler.sendEmptyMessage(isShow?ANIMATION_SHOW:ANIMATION_HIDE);
	}
}
