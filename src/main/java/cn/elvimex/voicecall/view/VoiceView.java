package cn.elvimex.voicecall.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.log.AppLog;
import cn.elvimex.voicecall.voice.Refreshable;

/**
 * Round record button that draws a bitmap for its normal, pressed or locked state over a
 * translucent ring that animateRadius pulses. A tap works as a toggle: the first release locks the
 * button and, if isRecording is false, starts recording through the RecordListener. The next
 * release unlocks it and cancels when it comes under 800 ms after the press before it; otherwise
 * it ends and sends the recording if isRecording is true.
 */
public class VoiceView extends View {

	private static final String TAG = VoiceView.class.getName();
	/** 最大的半径 */
	private float maxRadius;
	/** 最小的半径 */
	private float minRadius;
	/** 当前的半径 */
	private float currentRadius;
	private boolean isRecording = false;
	/**
	 * Every animateRadius call reuses this one set; a pulse still running is cancelled before the
	 * next one starts.
	 */
	private AnimatorSet animatorSet = new AnimatorSet();
	/** 录音按钮状态，0：普通状态，1：按下状态 2.锁定状态  */
	private int state = 0;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_PRESSED = 1;
	private static final int STATE_LOCK = 2;
	private boolean locked = false;
	private RecordListener recordListener;

	private Bitmap micOffBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.vs_micbtn_off);
	private Bitmap micPressedBitmap = BitmapFactory.decodeResource(
			getResources(), R.drawable.vs_micbtn_pressed);
	private Bitmap micOnBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.vs_micbtn_on);
	private Paint paint = new Paint();

	private Paint ringPaint;
	private Refreshable voiceObserver;

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.argb(255, 219, 219, 219));
		this.ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(Color.argb(120, 255, 255, 255));
		// Half the off bitmap's width, halved as an integer: a 121-pixel bitmap gives 60. The
		// bitmaps are drawn at this offset from the center.
		this.minRadius = (this.micOffBitmap.getWidth() / 2);
		currentRadius = minRadius;
	}

	/**
	 * Only grows the ring. A radius at or below the current one is ignored, and a larger one is
	 * capped at maxRadius. The ring then grows to it in 50 ms and shrinks back to minRadius in 400
	 * ms: with min 60, max 150 and current 60, a call with 200 animates 60 to 150 to 60.
	 */
	public final void animateRadius(float radius) {
		if (radius <= currentRadius) {
			return;
		}
		if (radius > maxRadius) {
			radius = maxRadius;
		} else if (radius < minRadius) {
			radius = minRadius;
		}
		if (radius != currentRadius) {
			if (animatorSet.isRunning()) {
//				停止动画
				animatorSet.cancel();
			}
			// The property name "CurrentRadius" makes ObjectAnimator call getCurrentRadius and
			// setCurrentRadius, so renaming those methods breaks the animation.
			Animator growAnimator = ObjectAnimator
					.ofFloat(this, "CurrentRadius",
							new float[] { getCurrentRadius(), radius })
					.setDuration(50L);
			ObjectAnimator shrinkAnimator = ObjectAnimator.ofFloat(this,
					"CurrentRadius", new float[] { radius, minRadius });
			shrinkAnimator.setDuration(400L);
			animatorSet.playSequentially(new Animator[] { growAnimator,
					shrinkAnimator });
			animatorSet.start();
		}
	}

	public final boolean isRecording() {
		return this.isRecording;
	}

	public float getCurrentRadius() {
		return currentRadius;
	}

	public float getMaxRadius() {
		return maxRadius;
	}

	public float getMinRadius() {
		return minRadius;
	}

	public int getState() {
		return state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// At rest currentRadius equals minRadius, so only the bitmap is drawn.
		if (currentRadius > minRadius) {
//			画出一个圆，圆心为（width / 2, height / 2），半径为currentRadius
			canvas.drawCircle(width / 2, height / 2, currentRadius, ringPaint);
		}
		switch (state) {
		
		case STATE_NORMAL:
			canvas.drawBitmap(micOffBitmap, width / 2 - minRadius, height / 2
					- minRadius, paint);
			break;
		case STATE_PRESSED:
			canvas.drawBitmap(micPressedBitmap, width / 2 - minRadius, height
					/ 2 - minRadius, paint);
			break;
		case STATE_LOCK:
			canvas.drawBitmap(micOnBitmap, width / 2 - minRadius, height / 2
					- minRadius, paint);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Halved as an integer before it becomes a float: a 301 by 400 view gives 150.
		this.maxRadius = (Math.min(w, h) / 2);
		AppLog.d(TAG, "MaxRadius: " + maxRadius + "|min:" + minRadius);
	}

	long pressedTime = 0;
	long lastPressedTime;
	long upTime = 0;
	long lastUpTime = 0;
	long periodTime = 0;
	private boolean isCancel = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			if (voiceObserver != null) {
				voiceObserver.refresh();
			}
			lastPressedTime = pressedTime;
			pressedTime = System.currentTimeMillis();
			AppLog.d(TAG, "ACTION_DOWN:" + "isCancle = " + isCancel + " ,"
					+ "pressedTime-lastPressedTime = "
					+ (pressedTime - lastPressedTime));
			// A press while locked leaves state at STATE_LOCK, so the on bitmap stays.
			if (!locked) {
				// 非锁定状态下，按下进入按下状态
				state = STATE_PRESSED;
			}
			invalidate();

			break;
		case MotionEvent.ACTION_UP:
			lastUpTime = upTime;
			upTime = System.currentTimeMillis();
			// Measured from the press before the current one, which on a second tap is the press
			// that locked the button. Pressed at 1000 and released at 1600 gives 600, a cancel;
			// released at 2500 gives 1500, a send. On the first release lastPressedTime is 0, so
			// it is never a cancel.
			periodTime = upTime - lastPressedTime;
			AppLog.d(TAG, "periedTime = " + periodTime);
			if (periodTime < 800) {
				isCancel = true;
			} else {
				isCancel = false;
			}

			AppLog.d(TAG, "--" + "ACTION_UP:isLock:" + locked + ",isCancel:"
					+ isCancel + ",isRecording:" + isRecording);
			if (locked) {
				// 锁定状态下松开：短按取消，否则发送录音
				if (isCancel == true) {
					isRecording = false;
					if (recordListener != null) {
						recordListener.onRecordEnd();
						recordListener.onRecordingStateChanged(true);
					}
					
				} else {

					// isRecording is only set false in this class, so setRecording(true) is
					// needed or this send branch never runs.
					if (isRecording) {
						if (recordListener != null) {
							// 先结束录音
							recordListener.onRecordEnd();
							recordListener.onRecordingLocked(true);
							// 通知发送录音
							recordListener.onRecordingSent(true);
							recordListener.onRecordingStateChanged(false);

						}
					}
				}
				locked = false;
				state = STATE_NORMAL;
			} else {
				
				// If isRecording is already true, no callbacks fire and state stays STATE_PRESSED
				// from the press, though the button still locks.
				if (isRecording == false) {
					state = STATE_LOCK;
					if (recordListener != null) {
						recordListener.onRecordingStateChanged(false);
						recordListener.onRecordStarted();
						recordListener.onRecordPrepare();
						// 开始录音
						recordListener.onRecordStart();
						recordListener.onRecordingSent(false);
					}
				}
				// 锁定状态
				locked = true;
			}
			invalidate();
			break;
		default:

			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

	/**
	 * Called by the animators on each frame; invalidate redraws the ring at the new radius.
	 */
	public void setCurrentRadius(float currentRadius) {
		this.currentRadius = currentRadius;
		invalidate();
	}

	public void setLastPressedTime(long lastPressedTime) {
		this.lastPressedTime = lastPressedTime;
	}

	/**
	 * Only the flag changes: state and the bitmap stay as they are and no redraw is requested, but
	 * the next release takes the branch this flag picks.
	 */
	public void setLock(boolean locked) {
		this.locked = locked;
	}

	public void setOnRecordListener(RecordListener listener) {
		this.recordListener = listener;
	}

	public void setVoiceObserver(Refreshable observer) {
		this.voiceObserver = observer;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public void setMaxRadius(float maxRadius) {
		this.maxRadius = maxRadius;
	}

	public void setMinRadius(float minRadius) {
		this.minRadius = minRadius;
	}

	public void setState(int state) {
		this.state = state;

	}

}
