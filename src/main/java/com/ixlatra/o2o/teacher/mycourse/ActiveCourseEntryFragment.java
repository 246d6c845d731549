/*
 * Runs the screen for one course entry that is waiting to start or already ongoing. It offers a
 * pull-up control to start the lesson, a lesson clock with a pull-down control to close it, and a
 * cancel action in the action bar. bindModel sets the action bar and calls startCourseMonitor,
 * which posts minute ticks on mHandler. Each tick advances mAdvancingTime or mElapsedTime and
 * redraws the controls, and those redraws install a PullMotionDetector. A full pull animates the
 * control away and sends a start or end lesson request, whose response updates the entry and the
 * views. A broadcast receiver, registered in onViewCreated and removed in onDestroyView, also
 * closes the lesson when a lesson-end action arrives.
 */
package com.ixlatra.o2o.teacher.mycourse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.CommonUtils;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.O2OUMengDefine;
import com.ixlatra.o2o.common.ResponseStatusCode;
import com.ixlatra.o2o.common.UserLocale;
import com.ixlatra.o2o.common.entity.CourseDetailEntry;
import com.ixlatra.o2o.common.entity.Student;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o.common.view.PullMotionDetector;
import com.ixlatra.o2o.teacher.TeacherAppController;
import com.ixlatra.o2o.teacher.TeacherJsonRequestManager;
import com.ixlatra.o2o.teacher.entity.TeacherCourseDetailEntry;
import com.ixlatra.o2o_teacher.R;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ActiveCourseEntryFragment extends CourseEntryFragment {

	/**
	 * Runs every minute tick, the delayed overlay removal and nothing else; it is created in the
	 * constructor, so it uses the looper of the thread that builds the fragment.
	 */
	private Handler mHandler;
	/**
	 * Milliseconds from the scheduled start to now while the entry is waiting: negative before the
	 * start time and positive after it. For example, a start at 10:00 checked at 9:30 gives
	 * -1,800,000.
	 */
	private long mAdvancingTime;
	/**
	 * Milliseconds since the start time while the lesson is ongoing; it feeds the clock text and
	 * the close threshold.
	 */
	private long mElapsedTime;

	private BroadcastReceiver mReceiver;
	/**
	 * Kept so onDestroyView can take the direction overlay off the window if it is still attached.
	 */
	private View mOverlayView;

	/**
	 * A single detector is shared by the start and close controls. It is nulled when the lesson
	 * starts or the start window expires, so that the matching set*ControlListener method builds a
	 * fresh one.
	 */
	private PullMotionDetector mDetector;

	/**
	 * Extra pull beyond PULL_ALARM_Y, in pixels, before a drag counts as complete; a drag past 300
	 * + 100 = 400 triggers the swipe.
	 */
	private static final float PULL_BUFFER_Y = 100;
	/**
	 * Pull distance at which the confirm image appears and beyond which further movement is
	 * halved.
	 */
	private static final float PULL_ALARM_Y = 300;

	/**
	 * UserLocale key recording that the one-time start direction overlay was already shown.
	 */
	private static final String HAS_SHOWN_START_COURSE_DIRECTION = "hasShownStartCourseDirection";

	/**
	 * Set while a start request is in flight, so a minute tick cannot make the start control
	 * visible again. Cleared only on failure.
	 */
	private boolean mLockStartCourse;
	/**
	 * Same guard for the close control while an end request is in flight.
	 */
	private boolean mLockCloseCourse;

	public ActiveCourseEntryFragment() {
		mHandler = new Handler();
	}

	public ActiveCourseEntryFragment(int courseEntryId) {
		super(courseEntryId);
		mHandler = new Handler();
	}

	@Override
	protected View createRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_active_course_entry, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The receiver closes this screen the same way as a successful end request, then shows a
		// toast.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String action = intent.getAction();
					if ("teacher_lesson_end".equals(action)) {
						onCourseCloseSuccessed();
						Toast.makeText(getActivity(), R.string.lesson_has_end, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		// 注册接收
		IntentFilter filter = new IntentFilter();
		filter.addAction("teacher_lesson_end");
		// The receiver is registered on the Activity, so it must be unregistered in onDestroyView,
		// before the view goes away. Only senders holding the app's signature permission reach it.
		getActivity().registerReceiver(mReceiver, filter, TeacherAppController.BROADCAST_PERMISSION, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mReceiver != null) {
			// The receiver is nulled so a second onDestroyView does not unregister it twice.
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		// The tick loops and the timed overlay removal end with the view; a new view starts the
		// loops again from bindModel.
		mHandler.removeCallbacksAndMessages(null);
		// The parent check skips the removal when the overlay was never added or was already taken
		// off by touch or timer.
		if (mOverlayView != null && mOverlayView.getParent() != null) {
			getActivity().getWindowManager().removeView(mOverlayView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes the offsets from the wall clock on resume, because minute ticks only add
		// 60,000 ms each and can fall behind real time while the screen was away.
		if (mCourseDetailEntry != null) {
			int statusId = mCourseDetailEntry.getStatusId();

			Calendar calendar = Calendar.getInstance();
			if (statusId == CourseDetailEntry.COURSE_STATUS_WAITING) {
				mAdvancingTime = calendar.getTimeInMillis()
				        - mCourseDetailEntry.getStartTime().getTimeInMillis();
			} else if (statusId == CourseDetailEntry.COURSE_STATUS_ONGOING) {
				mElapsedTime = calendar.getTimeInMillis() - mCourseDetailEntry.getStartTime().getTimeInMillis();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Each call rebinds the entry and starts a new monitor, so it is the entry point both for the
	 * first load and for a redraw after cancellation.
	 */
	@Override
	protected void bindModel(TeacherCourseDetailEntry courseDetailEntry) {
		super.bindModel(courseDetailEntry);

		adjustActionBar();

		// Only entries of type "first" show the appointment, student, parent and assistant
		// sections.
		if (mCourseDetailEntry.getType().equals("first")) {
			setViewForFirstCourseDetailEntry();
		}

		startCourseMonitor();
	}

	/**
	 * Shows the cancel button only for a waiting entry that is not of type "first". Any other
	 * state clears the right button, which is why the method is called again after start,
	 * invalidation and cancellation.
	 */
	private void adjustActionBar() {
		int statusId = mCourseDetailEntry.getStatusId();
		String type = mCourseDetailEntry.getType();
		CourseEntryActivity activity = ((CourseEntryActivity) getActivity());
		O2OActionBar actionBar = activity.getActionBarView();

		if (statusId == CourseDetailEntry.COURSE_STATUS_WAITING &&
		        !("first".equals(type))) {
			actionBar.setRightButton(getResources().getString(R.string.cancel_course), null, new View.OnClickListener() {

				@Override
				public void onClick(View button) {
					attempCancelCourse(button);
				}
			});
		} else {
			actionBar.setRightButton(null, null, null);
		}
	}

	/**
	 * Chooses the monitor by status. A waiting entry gets the start window check and a start tick,
	 * an ongoing entry gets the elapsed clock tick, and any other status does nothing.
	 */
	private void startCourseMonitor() {
		Calendar calendar = Calendar.getInstance();

		int statusId = mCourseDetailEntry.getStatusId();
		if (statusId == CourseDetailEntry.COURSE_STATUS_WAITING) {
			mAdvancingTime = calendar.getTimeInMillis() - mCourseDetailEntry.getStartTime().getTimeInMillis();
			// Entries more than an hour before their start get no controls and no tick. A later
			// resume or rebind is the only way back into this path.
			if (mAdvancingTime >= -3600000L) {

				// More than an hour past the start time means the start window has expired, so the
				// entry is invalidated at once. At exactly 3,600,000 neither branch runs.
				if (mAdvancingTime > 3600000L) {
					mCourseDetailEntry.invalidate();
					onCourseInvalidated();
				} else if (mAdvancingTime > -3600000L &&
				        mAdvancingTime < 3600000L) {
					adjustStartCourseControls();

					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								// The loop stops itself once the entry leaves status 1, for
								// example after start() or invalidate(), and is removed from the
								// Handler when the view is destroyed.
								if (mCourseDetailEntry.getStatusId() != CourseDetailEntry.COURSE_STATUS_WAITING) {
									return;
								}

								// Advances by one tick instead of reading the clock, so the value
								// can drift from real time until onResume recomputes it.
								mAdvancingTime += 60 * 1000;
								// The tick reschedules itself only inside the window. For example,
								// a start at 10:00 first checked at 9:30 (-1,800,000) reaches
								// 3,600,000 after 90 ticks at 11:00 and is then invalidated.
								if (mAdvancingTime < 3600000L) {
									adjustStartCourseControls();
									mHandler.postDelayed(this, 60 * 1000);
								} else {
									mCourseDetailEntry.invalidate();
									onCourseInvalidated();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 60 * 1000);
				}
			}
		} else if (statusId == CourseDetailEntry.COURSE_STATUS_ONGOING) {
			// The first clock redraw happens below, right away, so the clock does not wait a full
			// minute to appear.
			mElapsedTime = calendar.getTimeInMillis() - mCourseDetailEntry.getStartTime().getTimeInMillis();

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if (mCourseDetailEntry.getStatusId() != CourseDetailEntry.COURSE_STATUS_ONGOING) {
							return;
						}

						mElapsedTime += 60 * 1000;
						// Reschedules before redrawing, so the loop continues even if
						// adjustCloseCourseControls throws into the catch below.
						mHandler.postDelayed(this, 60 * 1000);

						adjustCloseCourseControls();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 60 * 1000);

			adjustCloseCourseControls();
		}
	}

	/**
	 * Shows and animates the start control once it is at most an hour before the start, unless a
	 * start request holds mLockStartCourse. It then changes its text as the window nears its end.
	 * The 90 dp bottom padding keeps the content above the control.
	 */
	private void adjustStartCourseControls() {
		TextView startCourseView = (TextView) mRootView.findViewById(R.id.start_course_control);
		if (mAdvancingTime >= -3600000L) {
			if (startCourseView.getVisibility() != View.VISIBLE && !mLockStartCourse) {
				startCourseView.setVisibility(View.VISIBLE);
				CommonUtils.setAlphaAnimation(startCourseView);

				showStartCourseDirection();
				setStartCourseControlListener();
			}

			// Past one hour the control turns into an expired notice, and its touch handling and
			// detector are removed so it can no longer be pulled.
			if (mAdvancingTime >= 3600000L) {

				startCourseView.setBackgroundResource(R.drawable.expired_course);
				startCourseView.setText(R.string.start_course_is_expired);
				CommonUtils.setAlphaAnimation(startCourseView);

				startCourseView.setOnTouchListener(null);
				mDetector = null;
			} else if (mAdvancingTime >= 3000000L) {
				String text = String.format(getResources().getString(R.string.course_will_be_invalid_after),
				        60L - mAdvancingTime / (60 * 1000));
				startCourseView.setText(text);
			}

			View rootView = mRootView.findViewById(R.id.linear_layout);
			rootView.setPadding(0, 0, 0, CommonUtils.dip2px(getActivity(), 90));
		} else {
			View rootView = mRootView.findViewById(R.id.linear_layout);
			rootView.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Refreshes the clock text on every call. The first time, it hides the action bar and fades in
	 * the clock bar and close control. Closing is enabled only after the time limit.
	 */
	private void adjustCloseCourseControls() {
		TextView closeCourseView = (TextView) mRootView.findViewById(R.id.close_course_control);

		// mElapsedTime is formatted into the template of the clock bar.
		String timeString = CommonUtils.formatTimeIntervalOfDay(mElapsedTime);

		View clockBarView = mRootView.findViewById(R.id.course_clock_bar);
		TextView clockView = (TextView) mRootView.findViewById(R.id.course_clock);
		String text = String.format(getResources().getString(R.string.course_elapsed_time_template), timeString);
		clockView.setText(text);

		// mLockCloseCourse stops a tick from bringing the control back while an end request runs.
		// onCourseCloseFailed restores it by itself.
		if (closeCourseView.getVisibility() != View.VISIBLE && !mLockCloseCourse) {
			((ActionBarActivity) getActivity()).getSupportActionBar().hide();

			clockBarView.setVisibility(View.VISIBLE);
			closeCourseView.setVisibility(View.VISIBLE);
			CommonUtils.setAlphaAnimation(clockBarView);
			CommonUtils.setAlphaAnimation(closeCourseView);
		}

		// 3,630,000 ms is 60.5 minutes of lesson time. The simulate environment shortens this to
		// 300,000 ms, or five minutes.
		long closCourseTimeLimit = 3630000L;
		if (TeacherAppController.isInSimulateEnvironment()) {
			closCourseTimeLimit = 5 * 60 * 1000;
		}

		if (mElapsedTime < closCourseTimeLimit) {
			closeCourseView.setBackgroundResource(R.drawable.disabled_close_course);
			closeCourseView.setText(R.string.teaching_course);
		} else {
			closeCourseView.setBackgroundResource(R.drawable.close_course);
			closeCourseView.setText(R.string.close_course);

			// Called on every tick after the limit, but it builds a detector only while mDetector
			// is null, so repeated calls keep the first one.
			setCloseCourseControlListener();
		}
	}

	/**
	 * Shows the direction overlay at most once per stored UserLocale value. The flag is written
	 * before the overlay is added, so a failure while adding does not show it again.
	 */
	private void showStartCourseDirection() {
		String showed = UserLocale.getInstance().getCustomizedItem(HAS_SHOWN_START_COURSE_DIRECTION);
		if (TextUtils.isEmpty(showed)) {
			UserLocale.getInstance().putCustomizedItem(HAS_SHOWN_START_COURSE_DIRECTION, "true");

			final View overlayView = View.inflate(getActivity(), R.layout.overlay_start_course_direction, null);
			// The overlay fills the screen, cannot take focus and is translucent. It is added
			// straight to the Activity's window manager, above the fragment's views.
			WindowManager.LayoutParams l = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
			        WindowManager.LayoutParams.MATCH_PARENT, 5, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			        PixelFormat.TRANSLUCENT);
			getActivity().getWindowManager().addView(overlayView, l);
			mOverlayView = overlayView;

			// The overlay is removed after 5 seconds, or earlier on the first touch or when the
			// view is destroyed. The touch path cancels the timed removal so removeView is not
			// called twice.
			final Runnable hideOverlay = new Runnable() {

				@Override
				public void run() {
					getActivity().getWindowManager().removeView(overlayView);
				}
			};

			overlayView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						getActivity().getWindowManager().removeView(view);
						mHandler.removeCallbacks(hideOverlay);
					}

					return true;
				}
			});

			mHandler.postDelayed(hideOverlay, 5 * 1000);
		}
	}

	private void onCourseInvalidated() {
		adjustActionBar();

		TextView startCourseView = (TextView) mRootView.findViewById(R.id.start_course_control);
		startCourseView.setOnTouchListener(null);
	}

	/**
	 * Installs the pull-up handling for the start control, only when no detector exists yet.
	 */
	private void setStartCourseControlListener() {
		if (mDetector == null) {
			final TextView startCourseView = (TextView) mRootView.findViewById(R.id.start_course_control);
			final TextView startCourseBackView = (TextView) mRootView.findViewById(R.id.start_course_hint);
			final ImageView startCourseConfirmView = (ImageView) mRootView.findViewById(R.id.start_course_confirm);

			mDetector = new PullMotionDetector(new PullMotionDetector.PullListener() {

				@Override
				public void onMove(float dx, float dy) {

					// The start control is pulled upward, so dy is negated and any downward
					// movement is clamped to zero.
					float pulledY = -dy;
					if (pulledY < 0) {
						pulledY = 0;
					}

					// Past 400 px the drag is complete: the confirm image hides and the control
					// swipes up, which ends in startCourse.
					if (pulledY > PULL_ALARM_Y + PULL_BUFFER_Y) {
						startCourseConfirmView.setVisibility(View.GONE);
						swipeStartCourseControlToUp();
					} else {
						if (pulledY > PULL_ALARM_Y) {
							startCourseConfirmView.setVisibility(View.VISIBLE);
						} else {
							startCourseConfirmView.setVisibility(View.GONE);
						}

						// Make pull become difficulty
						if (pulledY > PULL_ALARM_Y) {
							// Halving the pull beyond 300 makes it feel stiffer. For example, 360
							// px of finger travel gives 300 + 60 / 2 = 330 px of movement.
							pulledY = PULL_ALARM_Y + (pulledY - PULL_ALARM_Y) / 2;
						}

						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) startCourseView
						        .getLayoutParams();
						// The bottom margin lifts the control by the pull, while the hint view and
						// confirm image grow to the same height behind it.
						params.setMargins(0, 0, 0, (int) pulledY);
						startCourseView.setLayoutParams(params);

						// set the background control
						startCourseBackView.setVisibility(View.VISIBLE);
						FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) startCourseBackView
						        .getLayoutParams();
						backParams.height = (int) pulledY;
						startCourseBackView.setLayoutParams(backParams);

						if (startCourseConfirmView.getVisibility() == View.VISIBLE) {
							FrameLayout.LayoutParams confirmParams = (FrameLayout.LayoutParams) startCourseConfirmView
							        .getLayoutParams();
							confirmParams.height = (int) pulledY;
							startCourseConfirmView.setLayoutParams(confirmParams);
						}
					}
				}

				@Override
				public void onUp(float dx, float dy) {

					float pulledY = -dy;
					// Releasing short of 400 px snaps the control back and hides the hint and
					// confirm views. A completed pull is left to the swipe animation.
					if (pulledY < PULL_ALARM_Y + PULL_BUFFER_Y) {
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) startCourseView
						        .getLayoutParams();
						params.setMargins(0, 0, 0, 0);
						startCourseView.setLayoutParams(params);

						startCourseBackView.setVisibility(View.GONE);
						startCourseConfirmView.setVisibility(View.GONE);
					}
				}
			});

			startCourseView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View button, MotionEvent motionEvent) {
					return mDetector.onTouch(motionEvent);
				}
			});
		}
	}

	/**
	 * Moves the control to the top of the main view and stretches the hint to full height, then
	 * plays the swipe-up animation on both views. The start request is sent only when the
	 * animation ends.
	 */
	private void swipeStartCourseControlToUp() {
		View mainView = mRootView.findViewById(R.id.course_entry_main_view);
		int mainViewHeight = mainView.getHeight();
		final TextView startCourseView = (TextView) mRootView.findViewById(R.id.start_course_control);
		final TextView startCourseBackView = (TextView) mRootView.findViewById(R.id.start_course_hint);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) startCourseView.getLayoutParams();
		params.setMargins(0, 0, 0, mainViewHeight - startCourseView.getHeight());
		startCourseView.setLayoutParams(params);

		FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) startCourseBackView.getLayoutParams();
		backParams.height = mainViewHeight;
		startCourseBackView.setLayoutParams(backParams);

		Animation anim = AnimationUtils.loadAnimation(getActivity(), com.ixlatra.o2o.common.R.anim.swipe_up);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startCourse();

				startCourseView.setVisibility(View.GONE);
				startCourseBackView.setVisibility(View.GONE);
			}
		});

		startCourseView.setAnimation(anim);
		startCourseBackView.setAnimation(anim);
	}

	/**
	 * Sends an analytics start event with the student id, grade name and this fragment's entry id,
	 * plus the given result and reason strings.
	 */
	void reportStartCourseUMEvent(String result, String reason) {
		O2OUMengDefine.StartCourseUMEvent umEvent = new O2OUMengDefine.StartCourseUMEvent();
		umEvent.studentId = Integer.toString(mCourseDetailEntry.getStudent().getId());
		umEvent.grade = mCourseDetailEntry.getStudent().getGradeName();
		umEvent.course = Integer.toString(mCourseEntryId);
		umEvent.result = result;
		umEvent.reason = reason;
		umEvent.send(getActivity());
	}

	/**
	 * Locks the start control and sends the start lesson request tagged with the
	 * CourseEntryFragment simple name. A loading progress shows until either listener stops it.
	 */
	private void startCourse() {
		mLockStartCourse = true;

		O2OJsonRequest request = TeacherJsonRequestManager.getTeacherInstance().createStartLessonRequest(
		        new Response.Listener<JSONObject>() {

			        @Override
			        public void onResponse(JSONObject json) {
				        // Progress is stopped before the attachment check, so it is dismissed even
				        // when the fragment is gone. Beyond that point the UI is left alone.
				        stopLoadingProgress();

				        Activity activity = getActivity();
				        if (activity == null ||
				                activity.isFinishing() ||
				                !isAdded()) {
					        return;
				        }

				        O2OJsonResponse response = new O2OJsonResponse(json);
				        if (response.isSuccessful()) {
					        onCourseStartSuccessed();
					        reportStartCourseUMEvent("success", "");
					        Toast.makeText(getActivity(),
					                R.string.start_course_success_message, Toast.LENGTH_SHORT).show();
				        } else {
					        onCourseStartFailed();
					        reportStartCourseUMEvent("fail", "response");
					        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
				        }
			        }
		        }, new Response.ErrorListener() {

			        @Override
			        public void onErrorResponse(VolleyError volleyError) {
				        stopLoadingProgress();

				        Activity activity = getActivity();
				        if (activity == null ||
				                activity.isFinishing() ||
				                !isAdded()) {
					        return;
				        }

				        onCourseStartFailed();
				        reportStartCourseUMEvent("fail", "network");
				        Toast.makeText(getActivity(), R.string.message_network_exception,
				                Toast.LENGTH_SHORT).show();
				        if (volleyError.getMessage() != null) {
					        Log.d("start course", volleyError.getMessage());
				        }
			        }
		        }, mCourseDetailEntry.getCourseEntryId());

		// The request is committed before the progress is shown, and its responses arrive later
		// through the two listeners above.
		request.commit(CourseEntryFragment.class.getSimpleName());

		startLoadingProgress(getResources().getString(R.string.starting_course_hint));
	}

	/**
	 * Marks the entry started and refreshes the time text, then starts the ongoing monitor. The
	 * detector is cleared first, so the close control can build its own.
	 */
	private void onCourseStartSuccessed() {
		mDetector = null;
		mCourseDetailEntry.start();
		setTextView(R.id.course_time, mCourseDetailEntry.getCourseStartTimeString());
		startCourseMonitor();

		setCourseStatusImageView();
		adjustActionBar();
	}

	/**
	 * Unlocks the start control, resets its margin and fades it back in, so the teacher can pull
	 * again.
	 */
	private void onCourseStartFailed() {
		mLockStartCourse = false;

		TextView startCourseView = (TextView) mRootView.findViewById(R.id.start_course_control);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) startCourseView.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		startCourseView.setLayoutParams(params);

		setViewVisible(R.id.start_course_control, true);
		CommonUtils.setAlphaAnimation(startCourseView);
	}

	/**
	 * Mirrors setStartCourseControlListener for the close control, with the pull measured downward
	 * and applied as a top margin.
	 */
	private void setCloseCourseControlListener() {
		if (mDetector == null) {
			final TextView closeCourseView = (TextView) mRootView.findViewById(R.id.close_course_control);
			final TextView closeCourseBackView = (TextView) mRootView.findViewById(R.id.close_course_hint);
			final ImageView closeCourseConfirmView = (ImageView) mRootView.findViewById(R.id.close_course_confirm);

			mDetector = new PullMotionDetector(new PullMotionDetector.PullListener() {

				@Override
				public void onMove(float dx, float dy) {
					// A downward drag gives a positive dy. Negative values are clamped below only
					// when the pull is not above the alarm distance.
					float pulledY = dy;

					if (pulledY > PULL_ALARM_Y + PULL_BUFFER_Y) {
						// On a completed pull the action bar is shown again before the close
						// animation runs, because the close control hid it.
						closeCourseConfirmView.setVisibility(View.GONE);
						((ActionBarActivity) getActivity()).getSupportActionBar().show();

						swipeCloseCourseControlToBottom();
					} else {
						if (pulledY > PULL_ALARM_Y) {
							closeCourseConfirmView.setVisibility(View.VISIBLE);
						} else {
							closeCourseConfirmView.setVisibility(View.GONE);
						}

						// Make pull become difficulty
						if (pulledY > PULL_ALARM_Y) {
							// Uses the same halving as the start control: 360 px of drag moves the
							// control 330 px.
							pulledY = PULL_ALARM_Y + (pulledY - PULL_ALARM_Y) / 2;
						} else if (pulledY < 0) {
							pulledY = 0;
						}

						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeCourseView
						        .getLayoutParams();
						// The top margin pushes the control down by the pull, and the hint and
						// confirm views grow to match.
						params.setMargins(0, (int) pulledY, 0, 0);
						closeCourseView.setLayoutParams(params);

						// set the background control
						closeCourseBackView.setVisibility(View.VISIBLE);
						FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) closeCourseBackView
						        .getLayoutParams();
						backParams.height = (int) pulledY;
						closeCourseBackView.setLayoutParams(backParams);

						if (closeCourseConfirmView.getVisibility() == View.VISIBLE) {
							FrameLayout.LayoutParams confirmParams = (FrameLayout.LayoutParams) closeCourseConfirmView
							        .getLayoutParams();
							confirmParams.height = (int) pulledY;
							closeCourseConfirmView.setLayoutParams(confirmParams);
						}
					}
				}

				@Override
				public void onUp(float dx, float dy) {
					float pulledY = dy;
					if (pulledY < PULL_ALARM_Y + PULL_BUFFER_Y) {
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeCourseView
						        .getLayoutParams();
						params.setMargins(0, 0, 0, 0);
						closeCourseView.setLayoutParams(params);

						closeCourseBackView.setVisibility(View.GONE);
						closeCourseConfirmView.setVisibility(View.GONE);
					}
				}
			});

			closeCourseView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View button, MotionEvent motionEvent) {
					return mDetector.onTouch(motionEvent);
				}
			});
		}
	}

	/**
	 * Pushes the control to the bottom of the main view and plays the swipe-down animation. The
	 * end request is sent only when the animation ends.
	 */
	private void swipeCloseCourseControlToBottom() {
		View mainView = mRootView.findViewById(R.id.course_entry_main_view);
		int mainViewHeight = mainView.getHeight();
		final TextView closeCourseView = (TextView) mRootView.findViewById(R.id.close_course_control);
		final TextView closeCourseBackView = (TextView) mRootView.findViewById(R.id.close_course_hint);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeCourseView.getLayoutParams();
		params.setMargins(0, mainViewHeight - closeCourseView.getHeight(), 0, 0);
		closeCourseView.setLayoutParams(params);

		FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) closeCourseBackView.getLayoutParams();
		backParams.height = mainViewHeight;
		closeCourseBackView.setLayoutParams(backParams);

		Animation anim = AnimationUtils.loadAnimation(getActivity(), com.ixlatra.o2o.common.R.anim.swipe_down);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				closeCourse();

				closeCourseView.setVisibility(View.GONE);
				closeCourseBackView.setVisibility(View.GONE);
			}
		});

		closeCourseView.setAnimation(anim);
		closeCourseBackView.setAnimation(anim);
	}

	/**
	 * Sends an analytics end event with the same fields as reportStartCourseUMEvent.
	 */
	void reportEndCourseUMEvent(String result, String reason) {
		O2OUMengDefine.EndCourseUMEvent umEvent = new O2OUMengDefine.EndCourseUMEvent();
		umEvent.studentId = Integer.toString(mCourseDetailEntry.getStudent().getId());
		umEvent.grade = mCourseDetailEntry.getStudent().getGradeName();
		umEvent.course = Integer.toString(mCourseEntryId);
		umEvent.result = result;
		umEvent.reason = reason;
		umEvent.send(getActivity());
	}

	/**
	 * Locks the close control, sends the end lesson request and shows the closing progress. It
	 * follows the same order as startCourse.
	 */
	private void closeCourse() {
		mLockCloseCourse = true;

		O2OJsonRequest request = TeacherJsonRequestManager.getTeacherInstance().createEndLessonRequest(
		        new Response.Listener<JSONObject>() {

			        @Override
			        public void onResponse(JSONObject json) {
				        stopLoadingProgress();

				        Activity activity = getActivity();
				        if (activity == null ||
				                activity.isFinishing() ||
				                !isAdded()) {
					        return;
				        }

				        O2OJsonResponse response = new O2OJsonResponse(json);
				        if (response.isSuccessful()) {
					        onCourseCloseSuccessed();
					        reportEndCourseUMEvent("success", "");
					        Toast.makeText(getActivity(), R.string.close_course_success_message,
					                Toast.LENGTH_SHORT).show();
				        } else if (response.getStatus() == ResponseStatusCode.LESSON_HAS_FINISHED) {
					        onCourseCloseSuccessed();
					        reportEndCourseUMEvent("success", "");
					        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
				        } else {
					        onCourseCloseFailed();
					        reportEndCourseUMEvent("fail", "response");
					        Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
				        }
			        }
		        }, new Response.ErrorListener() {

			        @Override
			        public void onErrorResponse(VolleyError volleyError) {
				        stopLoadingProgress();

				        Activity activity = getActivity();
				        if (activity == null ||
				                activity.isFinishing() ||
				                !isAdded()) {
					        return;
				        }

				        onCourseCloseFailed();
				        reportEndCourseUMEvent("fail", "network");
				        Toast.makeText(getActivity(), R.string.message_network_exception,
				                Toast.LENGTH_SHORT).show();
				        if (volleyError.getMessage() != null) {
					        Log.d("start course", volleyError.getMessage());
				        }
			        }
		        }, mCourseDetailEntry.getCourseEntryId());

		request.commit(CourseEntryFragment.class.getSimpleName());

		startLoadingProgress(getResources().getString(R.string.closing_course_hint));
	}

	/**
	 * Marks the entry finished and hands it to the Activity, which replaces this fragment with the
	 * finished course view. The broadcast receiver uses the same path.
	 */
	private void onCourseCloseSuccessed() {
		mCourseDetailEntry.finish();
		((CourseEntryActivity) getActivity()).redirectToFinishedCourseFragment(mCourseDetailEntry);
	}

	/**
	 * Unlocks and resets the close control, then hides the action bar again, because the completed
	 * pull had shown it.
	 */
	private void onCourseCloseFailed() {
		mLockCloseCourse = false;

		final TextView closeCourseView = (TextView) mRootView.findViewById(R.id.close_course_control);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) closeCourseView.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		closeCourseView.setLayoutParams(params);

		setViewVisible(R.id.close_course_control, true);
		((ActionBarActivity) getActivity()).getSupportActionBar().hide();
	}

	/**
	 * Asks for confirmation. Only the positive button opens CancelCourseActivity with the entry
	 * id, and its result returns through onActivityResult.
	 */
	private void attempCancelCourse(View cancelButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.cancel_course_confirm_message);
		builder.setPositiveButton(getActivity().getResources().getString(com.ixlatra.o2o.common.R.string.command_confirm),
		        new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int whichButton) {

				        Intent intent = new Intent(getActivity(), CancelCourseActivity.class);
				        intent.putExtra("entryId", mCourseDetailEntry.getCourseEntryId());
				        startActivityForResult(intent, CancelCourseActivity.REQUEST_CODE);
			        }
		        });
		builder.setNegativeButton(getActivity().getResources().getString(com.ixlatra.o2o.common.R.string.command_cancel),
		        null);
		builder.create().show();
	}

	/**
	 * Handles only a RESULT_OK from CancelCourseActivity that carries data. Cancelled or empty
	 * results leave the entry unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CancelCourseActivity.REQUEST_CODE &&
		        resultCode == Activity.RESULT_OK && data != null) {
			String cancelReason = data.getStringExtra("cancelReason");

			mCourseDetailEntry.cancel(cancelReason);
			// Rebinding redraws the view with the cancelled entry and runs the status check of
			// startCourseMonitor again.
			bindModel(mCourseDetailEntry);

			adjustActionBar();
			setCourseStatusImageView();
		}
	}

	/**
	 * Shows the appointment section with its separator title, recolors the course type, and fills
	 * the assistant, student and parent fields. Each fill is skipped when its object is null.
	 */
	private void setViewForFirstCourseDetailEntry() {
		setViewVisible(R.id.course_appointment_info_section, true);
		setTextView(com.ixlatra.o2o.common.R.id.separator_title,
		        getResources().getString(R.string.appointment_info));

		TextView courseTypeView = (TextView) mRootView.findViewById(R.id.course_type);
		courseTypeView.setTextColor(getResources().getColor(R.color.open_item_back));

		setAssistantSectionView();
		setStudentInfoSectionView();
		setParentInfoSectionView();
		setCallAssistantListener();
	}

	private void setAssistantSectionView() {
		TeacherCourseDetailEntry.Assistant assistant = mCourseDetailEntry.getAssistant();
		if (assistant != null) {
			setTextView(R.id.assistant_name, assistant.getName());
		}
	}

	private void setStudentInfoSectionView() {
		Student student = mCourseDetailEntry.getStudent();
		if (student != null) {
			setTextView(R.id.student_grade, student.getGradeName());
			setTextView(R.id.student_school, student.getSchool());
			setTextView(R.id.student_characteristic, student.getCharacteristic());
		}
	}

	private void setParentInfoSectionView() {
		TeacherCourseDetailEntry.Parent parent = mCourseDetailEntry.getParent();
		if (parent != null) {
			setTextView(R.id.parent_phone, parent.getPhone());
			setTextView(R.id.learning_goal, parent.getLearningGoal());
			setTextView(R.id.teach_requirement, parent.getTeacherRequirement());
		}
	}

	/**
	 * The tap reads the assistant at click time, so a null assistant makes it do nothing.
	 */
	private void setCallAssistantListener() {
		View callAssistantView = mRootView.findViewById(R.id.call_assistant);
		callAssistantView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TeacherCourseDetailEntry.Assistant assistant = mCourseDetailEntry.getAssistant();
				if (assistant != null) {
					promptCallConfirmDialog(assistant.getPhone());
				}
			}
		});
	}

	/**
	 * Shows the test controls and wires three buttons. Each one writes the private mStartTime
	 * field of CourseDetailEntry by reflection, then runs startCourseMonitor again.
	 */
	private void mockTest() {
		setViewVisible(R.id.test_controls, true);

		final Button testOneHourBeforeButton = (Button) mRootView.findViewById(R.id.test_one_hour_before);
		testOneHourBeforeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Field lessonStartTime = CourseDetailEntry.class.getDeclaredField("mStartTime");
					lessonStartTime.setAccessible(true);

					Calendar calendar = Calendar.getInstance();
					// Moves the start one hour ahead, so mAdvancingTime comes out at about
					// -3,600,000 and lands at the edge of the start window.
					calendar.add(Calendar.MILLISECOND, 60 * 60 * 1000);
					lessonStartTime.set(mCourseDetailEntry, calendar);

					startCourseMonitor();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		final Button testOverTimeButton = (Button) mRootView.findViewById(R.id.test_over_time);
		testOverTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Field lessonStartTime = CourseDetailEntry.class.getDeclaredField("mStartTime");
					lessonStartTime.setAccessible(true);

					Calendar calendar = Calendar.getInstance();
					// Sets the start to now, giving an offset near zero.
					lessonStartTime.set(mCourseDetailEntry, calendar);

					startCourseMonitor();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		final Button testOver10MinuteButton = (Button) mRootView.findViewById(R.id.test_over_10_minute);
		testOver10MinuteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Field lessonStartTime = CourseDetailEntry.class.getDeclaredField("mStartTime");
					lessonStartTime.setAccessible(true);

					Calendar calendar = Calendar.getInstance();
					// Sets the start nine minutes ago, so the offset is about 540,000 ms.
					calendar.add(Calendar.MILLISECOND, -9 * 1000 * 60);
					lessonStartTime.set(mCourseDetailEntry, calendar);

					startCourseMonitor();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
