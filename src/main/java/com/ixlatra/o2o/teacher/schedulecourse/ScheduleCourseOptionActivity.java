/*
 * Lets a teacher set the options for one lesson with a chosen student and then submit it. onCreate
 * reads the cached options, then the student and time slot from the intent. It builds up to five
 * half-hour start choices and fills the views. The start time, length and address are kept in one
 * shared CreateLessonParams, which the two picker dialogs and the address screen update. The add
 * button checks the balance and the address, derives the end time and sends the request, then
 * opens the course calendar on success.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.O2OUMengDefine;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o.teacher.mycourse.CourseCalendarActivity;
import com.ixlatra.o2o.teacher.schedulecourse.ScheduleCourseOptionsBean.Data.Location;
import com.ixlatra.o2o.teacher.schedulecourse.ScheduleCourseOptionsBean.Data.Location.Children;
import com.ixlatra.o2o.teacher.schedulecourse.ScheduleCourseOptionsBean.Data.Student;
import com.ixlatra.o2o.teacher.schedulecourse.StartTimeBean.StartTimeInfo;
import com.ixlatra.o2o.teacher.schedulecourse.TimeLengthListAdapter.TimeLength;
import com.ixlatra.o2o_teacher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ScheduleCourseOptionActivity extends ActionBarActivityUMengAnalytics implements OnClickListener {
	
	private TextView courseGradeTextView;
	private TextView studentNameTextView;
	private TextView startTimeTextView;
	private TextView lectureTimeTextView;
	private TextView lectureAddressTextView;
	private TextView priceTextView;
	private TextView addButton;
	/**
	 * Full date-time format behind formatTime; until onCreate assigns it, formatTime returns an
	 * empty string.
	 */
	private SimpleDateFormat sf;
	private ScheduleCourseOptionsBean optionsBean;
	private Dialog callDialog;
	private Dialog timeLengthDialog;
	private Dialog startTimeDialog;
	private Student student;
	/**
	 * Slot passed in by the intent. Its start seeds the start-time choices, and its end time is
	 * the limit that each start or length pick is checked against.
	 */
	private CourseTimeGridViewBean timeBean;
	/**
	 * Request body shared by the pickers. handlerIntent sets the student id, handlerTime the
	 * default start, initView or onActivityResult the district, and the add button the end time.
	 */
	private CreateLessonParams params = new CreateLessonParams();
	/**
	 * HH:mm label of the current start time; the start-time adapter marks the row whose name
	 * equals it.
	 */
	private String timeText;
	/**
	 * Chosen lesson length. Its id is used as a number of hours for the end time, the balance
	 * check and the range check.
	 */
	private TimeLength timeLength;
	private StartTimeBean startTimeBean;
	/**
	 * Analytics event filled before each submit and sent from whichever callback answers, with its
	 * result and reason.
	 */
	private O2OUMengDefine.ArrangeCourseUMEvent umEvent = new O2OUMengDefine.ArrangeCourseUMEvent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_course_option);
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		new O2OActionBar(this).setTitle(R.string.title_activity_schedule_course_option);
		// Order matters: handlerIntent must set timeBean and student before handlerTime and
		// initView read them, and sf must exist before initView formats the start time.
		initData();
		initTimeLength();
		handlerIntent(getIntent());
		handlerTime();
		initView();
	}
	
	/**
	 * Defaults the length to id 2, so that before any pick the end time is two hours after the
	 * start.
	 */
	private void initTimeLength(){
		timeLength = new TimeLength();
		timeLength.id = 2;
		timeLength.name = "2小时";
	}
	
	/**
	 * Builds the start-time choices. Starting at the slot start, it steps 30 minutes at a time for
	 * at most five entries and keeps only those not after the limit. A 14:00 start with end hour
	 * 15 yields 14:00, 14:30 and 15:00; with end hour 17 it stops at five entries, ending at
	 * 16:00.
	 */
	private void handlerTime(){
		params.setStartTime(String.valueOf(timeBean.getStartHourLong()));
		Calendar startCd = Calendar.getInstance();
		Calendar endCd = Calendar.getInstance();
		startCd.setTimeInMillis(timeBean.getStartHourLong());
		endCd.setTimeInMillis(timeBean.getStartHourLong());
		SimpleDateFormat hmSF = new SimpleDateFormat("HH:mm");
		timeText = hmSF.format(new Date(startCd.getTimeInMillis()));
		// Only the hour is replaced, so the limit keeps the start's date and minutes; a 14:30
		// start with end hour 16 gives a 16:30 limit.
		endCd.set(Calendar.HOUR_OF_DAY, timeBean.getEndHourInt());
		startTimeBean = new StartTimeBean();
		List<StartTimeInfo> infos = new ArrayList<StartTimeBean.StartTimeInfo>();
		for(int i = 0; i < 5; i++){
			// The compare is inclusive, so a time equal to the limit is still offered.
			if(startCd.compareTo(endCd) <= 0){
				String time = hmSF.format(new Date(startCd.getTimeInMillis()));
				// StartTimeInfo is an inner class, so each entry is created through the bean
				// instance.
				StartTimeInfo info = startTimeBean.new StartTimeInfo();
				info.setName(time);
				info.setStartTimeLong(startCd.getTimeInMillis());
				infos.add(info);
				startCd.add(Calendar.MINUTE, 30);
			}else{
				break;
			}
		}
		startTimeBean.setTimeInfos(infos);
	}
	
	private void initData(){
		optionsBean =  ScheduleCourseModel.getInstance().getOptionsBean();
	}
	
	/**
	 * Reads the student and the slot stored under their class simple names; with no extras, both
	 * stay null.
	 */
	private void handlerIntent(Intent intent){
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				student = (Student) bundle.getSerializable(Student.class.getSimpleName());
				params.setTeacherStudentId(String.valueOf(student.getTeacherStudentId()));
				timeBean = (CourseTimeGridViewBean) bundle.getSerializable(CourseTimeGridViewBean.class.getSimpleName());
			}
		}
	}
	
	/**
	 * Wires the row clicks to onClick and fills the labels from the student, slot and options. The
	 * address is preset only when the options carry a default teaching location; otherwise params
	 * has no district, and submitting shows the address prompt.
	 */
	private void initView(){
		View studentView = findViewById(R.id.student);
		studentView.setOnClickListener(this);
		View startTime = findViewById(R.id.start_time);
		startTime.setOnClickListener(this);
		View lectureTime = findViewById(R.id.lecture_time);
		lectureTime.setOnClickListener(this);
		View lectureAddress = findViewById(R.id.lecture_address);
		lectureAddress.setOnClickListener(this);
		View price = findViewById(R.id.price);
		price.setOnClickListener(this);
		View courseType = findViewById(R.id.course_type);
		courseType.setOnClickListener(this);
		
		studentNameTextView = (TextView) findViewById(R.id.student_name_text);
		studentNameTextView.setText(Html.fromHtml("学生：<font color=\"#333333\">" + student.getStudentName() + "</font>"));
		courseGradeTextView = (TextView) findViewById(R.id.course_grade_text);
		courseGradeTextView.setText(student.getGradeName() + student.getCourseName());
		startTimeTextView = (TextView) findViewById(R.id.start_time_text);
		startTimeTextView.setText(formatTime(timeBean.getStartHourLong()));
		lectureTimeTextView = (TextView) findViewById(R.id.lecture_time_text);
		lectureAddressTextView = (TextView) findViewById(R.id.lecture_address_text);
		if(optionsBean != null && optionsBean.getData() != null && optionsBean.getData().getDefaultTeachingLocation() != null){
			params.setDistrictId(String.valueOf(optionsBean.getData().getDefaultTeachingLocation().getId()));
			lectureAddressTextView.setText(optionsBean.getData().getDefaultTeachingLocation().getName());
		}
		priceTextView = (TextView) findViewById(R.id.price_text);
		priceTextView.setText(Html.fromHtml("<font color=\"#ff9c27\">￥" +student.getLessonPrice()+ "</font>/小时"));
		addButton = (TextView) findViewById(R.id.add_button);
		addButton.setOnClickListener(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added shows an empty menu.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Start time and length open picker dialogs, the address row starts AddressOptionActivity for
	 * a result, and the add button validates and submits; other view ids take no action.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.start_time:
			showStartTimeDialog();
			break;
		case R.id.lecture_time:
			showTimeLengthDialog();
			break;
		case R.id.lecture_address:
			Intent intent = new Intent(this,AddressOptionActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.add_button:
			// The balance must cover price times hours. For example, price 100 with length 2 needs
			// a balance of at least 200; otherwise the call dialog opens and nothing is sent.
			if(student.getBalance() < student.getLessonPrice()*timeLength.id){
				startCallDialog();
				return;
			}
			if(TextUtils.isEmpty(params.getDistrictId())){
				Toast.makeText(this, "请选择授课地址",Toast.LENGTH_LONG).show();
				return;
			}
			CreateLessonRequest request = CreateLessonRequest.getInstance();
			Calendar endCd = Calendar.getInstance();
			// The end time is derived at submit time from the current start plus timeLength.id
			// hours, so earlier picks of either value are reflected.
			endCd.setTimeInMillis(Long.parseLong(params.getStartTime()));
			endCd.add(Calendar.HOUR_OF_DAY, timeLength.id);
			params.setEndTime(String.valueOf(endCd.getTimeInMillis()));
			// The button stays disabled until a callback re-enables it, which blocks a second
			// submit while one is pending.
			addButton.setClickable(false);
			if(params != null){
				umEvent.studentId = params.getTeacherStudentId();
				umEvent.addressId = params.getDistrictId();
				umEvent.startTime = params.getStartTime();
				umEvent.endTime = params.getEndTime();
				umEvent.result = "success";
				umEvent.reason = "";
			}
			umEvent.setContext(this);
			request.request(params, new ResponseListener() {
				
				@Override
				public void onResponse(JSONObject response) {
					// UI work is skipped once the activity is finishing, since the response can
					// arrive after the user has left.
					if(!isFinishing()){
					if(addButton != null)
					addButton.setClickable(true);
					if(response != null){
						CreateLessonBean lessonBean = JSON.parseObject(response.toString(), CreateLessonBean.class);
						// On success the event is sent and a teacher_add_class broadcast is issued
						// for listening screens. The calendar then opens on the lesson's start and
						// end dates, formatted as yyyy-MM-dd.
						if(lessonBean.getStatus() == O2OJsonResponse.RESPONSE_SUCCESS_STATUS){
							umEvent.send();
							Intent broadcastIintent = new Intent();
							broadcastIintent.setAction("teacher_add_class");
							sendBroadcast(broadcastIintent);
							Toast.makeText(ScheduleCourseOptionActivity.this, "排课成功", Toast.LENGTH_LONG).show();
							SimpleDateFormat paramTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
							Intent intent = new Intent(ScheduleCourseOptionActivity.this, CourseCalendarActivity.class);
							intent.putExtra("startDate", paramTimeFormat.format(new Date(Long.parseLong(params.getStartTime()))));
							intent.putExtra("endDate", paramTimeFormat.format(new Date(Long.parseLong(params.getEndTime()))));
							startActivity(intent);
						}else{
							// A non-success status records a response failure and shows the server
							// message, or a fallback text when the message is empty.
							umEvent.result = "fail";
							umEvent.reason = "response";
							umEvent.send();
							Toast.makeText(ScheduleCourseOptionActivity.this, TextUtils.isEmpty(lessonBean.getMessage()) ? "未知错误" :lessonBean.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network failure shows the network message, re-enables the button and
					// records the event with reason network.
					if(!isFinishing()){
					Toast.makeText(ScheduleCourseOptionActivity.this, getString(R.string.message_network_exception), Toast.LENGTH_LONG).show();
					if(addButton != null)addButton.setClickable(true);
					umEvent.result = "fail";
					umEvent.reason = "network";
					umEvent.send();
					}
				}
			});
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 is handled, whatever the request code. The extras carry either a
		// Location, shown after its parent name when one is present, or a Children school entry;
		// in both cases the id becomes the district id.
		switch(resultCode){
		case 100:
			if(data != null && data.getExtras() != null){
				Bundle bundle = data.getExtras();
				if(bundle.containsKey(Location.class.getSimpleName())){
					Location location = (Location) bundle.getSerializable(Location.class.getSimpleName());
					lectureAddressTextView.setText(TextUtils.isEmpty(location.getParentName()) ? location.getName() : location.getParentName() + "\t\t" + location.getName());
					params.setDistrictId(String.valueOf(location.getId()));
				}else if(bundle.containsKey(Children.class.getSimpleName())){
					Children children = (Children) bundle.getSerializable(Children.class.getSimpleName());
					lectureAddressTextView.setText(children.getSchoolName() + " " + children.getSchoolLocation());
					params.setDistrictId(String.valueOf(children.getId()));
				}
			}
			break;
		}
	}
	
	/**
	 * Replaces any open length dialog with a list that marks the current length. A pick that would
	 * end after the slot's end time is rejected with a toast, and the old length is kept.
	 */
	private void showTimeLengthDialog(){
		dismissTimeLengthDialog();
		View view = View.inflate(this, R.layout.dialog_layout_timelength, null);
		final ListView listView = (ListView) view.findViewById(R.id.list_id);
		TimeLengthListAdapter adapter = new TimeLengthListAdapter(timeLength);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				dismissTimeLengthDialog();
				TimeLength th = (TimeLength) listView.getAdapter().getItem(pos);
				// The new length is checked against the currently chosen start time, not against
				// the default start.
				boolean isBeyond = ScheduleCourseUtils.isBeyondTimeRange(Long.parseLong(params.getStartTime()), timeBean.getEndTime(), th.id);
				if(isBeyond){
					Toast.makeText(ScheduleCourseOptionActivity.this, "超出时间范围", Toast.LENGTH_LONG).show();
					return;
				}
				if(th != null){
					timeLength = th;
					lectureTimeTextView.setText(timeLength.name);
				}
			}
		});
		// The dialog is not cancelable, so it closes through a row pick.
		timeLengthDialog = new Dialog(this,R.style.PromptTheme);
		timeLengthDialog.setContentView(view);
		timeLengthDialog.setCancelable(false);
		timeLengthDialog.show();
	}
	
	private void dismissTimeLengthDialog(){
		if(timeLengthDialog != null && timeLengthDialog.isShowing()){
			timeLengthDialog.dismiss();
			timeLengthDialog = null;
		}
	}
	
	/**
	 * Offers the choices built by handlerTime, marking the one whose label equals timeText. A pick
	 * is checked with the current length against the slot's end; if it fits, timeText, the params
	 * start time and the label are updated together.
	 */
	private void showStartTimeDialog(){
		dismissStartTimeDialog();
		View view = View.inflate(this, R.layout.dialog_layout_timelength, null);
		final ListView listView = (ListView) view.findViewById(R.id.list_id);
		StartTimeListAdapter adapter = new StartTimeListAdapter(timeText, startTimeBean.getTimeInfos());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				dismissStartTimeDialog();
				StartTimeInfo startTimeInfo = (StartTimeInfo) listView.getAdapter().getItem(pos);
				boolean isBeyond = ScheduleCourseUtils.isBeyondTimeRange(startTimeInfo.getStartTimeLong(), timeBean.getEndTime(), timeLength.id);
				if(isBeyond){
					Toast.makeText(ScheduleCourseOptionActivity.this, "超出时间范围", Toast.LENGTH_LONG).show();
					return;
				}
				if(startTimeInfo != null){
					timeText = startTimeInfo.getName();
					params.setStartTime(String.valueOf(startTimeInfo.getStartTimeLong()));
					startTimeTextView.setText(formatTime(startTimeInfo.getStartTimeLong()));
				}
			}
		});
		startTimeDialog = new Dialog(this,R.style.PromptTheme);
		startTimeDialog.setContentView(view);
		startTimeDialog.setCancelable(false);
		startTimeDialog.show();
	}
	
	private void dismissStartTimeDialog(){
		if(startTimeDialog != null && startTimeDialog.isShowing()){
			startTimeDialog.dismiss();
			startTimeDialog = null;
		}
	}
	
	/**
	 * Returns an empty string while sf is unset.
	 */
	private String formatTime(long time){
		return sf == null ? "" : sf.format(new Date(time));
	}
	
	
	/**
	 * Shown when the balance is too low. Its call button closes the dialog and starts an
	 * ACTION_CALL intent.
	 */
	private void startCallDialog(){
		View view = View.inflate(this, R.layout.dialog_call_layout, null);
		TextView callView = (TextView) view.findViewById(R.id.call);
		callView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissCallDialog();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "123"));
				startActivity(intent);
			}
		});
		callDialog = new Dialog(this, R.style.PromptTheme);
		callDialog.setContentView(view);
		callDialog.show();
	}
	
	private void dismissCallDialog(){
		if(callDialog != null && callDialog.isShowing()){
			callDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending request on the shared CreateLessonRequest instance as the screen is
		// destroyed.
		CreateLessonRequest.getInstance().cancel();
	}
}
