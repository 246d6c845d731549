/*
 * Shows a finished course entry: it adds the student's rating and comment and the teacher's own
 * comment to what the base fragment already binds. bindModel fills both sections from
 * mCourseDetailEntry, and setupListeners wires the submit and edit buttons on mRootView.
 * Submitting checks the trimmed text, locks the button and posts the URL-encoded comment for
 * mCourseEntryId. On success the entry takes the new comment, the sections are redrawn in read
 * mode, and the result picks the next screen: the wallet, the over-time screen or a toast.
 */
package com.ixlatra.o2o.teacher.mycourse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.CommonUtils;
import com.ixlatra.o2o.common.O2OJsonRequest;
import com.ixlatra.o2o.common.O2OJsonRequestManager;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.view.ReadOnlyStarLevelView;
import com.ixlatra.o2o.teacher.entity.TeacherCourseDetailEntry;
import com.ixlatra.o2o.teacher.entity.TeacherFeedbackResult;
import com.ixlatra.o2o.teacher.mywallet.MyWalletActivity;
import com.ixlatra.o2o_teacher.R;

import org.json.JSONObject;

public class FinishedCourseEntryFragment extends CourseEntryFragment {

	/**
	 * Counted on the trimmed text, so "Good job" (8 characters) is rejected and a 10-character
	 * comment passes.
	 */
	private static final int TEACHER_COMMENT_MIN_LENGTH = 10;
	
	public FinishedCourseEntryFragment() { }
	
	public FinishedCourseEntryFragment(int courseEntryId) {
		super(courseEntryId);
	}

	/**
	 * Unlike the id-only constructor, this one hands mCourseDetailEntry over up front, together
	 * with its id.
	 */
	public FinishedCourseEntryFragment(TeacherCourseDetailEntry courseDetailEntry) {
		super(courseDetailEntry.getCourseEntryId());
		
		mCourseDetailEntry = courseDetailEntry;
	}

	@Override
	protected View createRootView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_finished_course_entry, container, false);
	}

	@Override
	protected void bindModel(TeacherCourseDetailEntry courseDetailEntry) {
		super.bindModel(courseDetailEntry);
		
		setStudentCommentSectionView();
		setTeacherCommentSectionView();
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
		
		setSubmitTeacherCommentListener();
		
		setEditTeacherCommentListener();
	}

	private void setStudentCommentSectionView() {
		
		View studentCommentSectionView = mRootView.findViewById(R.id.student_comment_section);
		// A rating of zero or less means the student left no rating, so the whole section is
		// hidden, their comment included.
		if(mCourseDetailEntry.getUserRating() <= 0) {
			studentCommentSectionView.setVisibility(View.GONE);
			return;
		}

		studentCommentSectionView.setVisibility(View.VISIBLE);
		
		ReadOnlyStarLevelView userRatingView = (ReadOnlyStarLevelView) mRootView
				.findViewById(R.id.user_rating);
		
		userRatingView.setStarLevel(mCourseDetailEntry.getUserRating());
		
		// Comments are stored URL-encoded on the server and the entry decodes them when it is
		// loaded; submit encodes them the same way.
		setTextView(R.id.student_comment, mCourseDetailEntry.getUserComment());
		
	}

	private void setTeacherCommentSectionView() {
		
		View teacherCommentEditSectionView = mRootView.findViewById(R.id.teacher_comment_edit_section);
		View teacherCommentShowSectionView = mRootView.findViewById(R.id.teacher_comment_show_section);
		
		String teacherComment = mCourseDetailEntry.getTeacherComment();
		
		// A null or empty comment opens edit mode with an empty field, and the separator title
		// turns into the prompt; otherwise the text is shown read-only with an edit button.
		if(TextUtils.isEmpty(teacherComment)) {
			
			teacherCommentEditSectionView.setVisibility(View.VISIBLE);
			teacherCommentShowSectionView.setVisibility(View.GONE);
			
			final EditText commentEditText = (EditText) mRootView.findViewById(R.id.teacher_comment);
			commentEditText.setText(teacherComment);
			
			setTextView(com.ixlatra.o2o.common.R.id.separator_title, getResources().getString(R.string.require_teacher_comment));
			
		} else {
			
			teacherCommentEditSectionView.setVisibility(View.GONE);
			teacherCommentShowSectionView.setVisibility(View.VISIBLE);
			
			setTextView(R.id.teacher_comment_text, teacherComment);
			
			setTextView(com.ixlatra.o2o.common.R.id.separator_title, getResources().getString(R.string.teacher_comment));
		}
	}
	
	/**
	 * Runs after mCourseDetailEntry already holds the new comment, so the redraw switches to read
	 * mode. Being paid is checked first: a result that is both paid and appealed opens the wallet.
	 */
	private void onTeacherCommentSubmitted(TeacherFeedbackResult result){
		setTeacherCommentSectionView();
		adjustCourseRevenueView();
		if(result.isGetPaid()){
			Intent intent= new Intent(getActivity(),MyWalletActivity.class);
			Bundle bundle= new Bundle();
			// With "sourse" set to "course", MyWalletActivity sets its mSourse to 1.
			bundle.putString("sourse", "course");
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(result.isOverTime()||result.isAppealed()){
			Intent intent= new Intent(getActivity(),OverFeedbackTimeActivity.class);
			// The over-time and appeal cases open the same activity, and this flag tells them
			// apart.
			intent.putExtra("appeal", result.isAppealed());
			startActivity(intent);
		}else{
			Toast.makeText(getActivity(), result.getDescription(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setSubmitTeacherCommentListener() {
		
		final Button submitButton = (Button) mRootView.findViewById(R.id.submit_comment);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EditText teacherCommentEditText = (EditText) mRootView.findViewById(R.id.teacher_comment);
				// Trimming makes a comment of only spaces count as empty.
				final String teacherComment = teacherCommentEditText.getEditableText().toString().trim();

				if (TextUtils.isEmpty(teacherComment)) {
					Toast.makeText( getActivity(), R.string.teacher_comment_cannot_be_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (teacherComment.length() < TEACHER_COMMENT_MIN_LENGTH) {
					Toast.makeText( getActivity(), R.string.teacher_comment_is_too_short, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Blocks repeat submits while the request runs; each response listener turns it
				// back on, but only while the fragment is still attached.
				submitButton.setEnabled(false);
				
				Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						stopLoadingProgress();
						// The progress is stopped before this check, so it is dismissed even when
						// the screen is gone and the rest is skipped.
						if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
							return;
						}
						
						O2OJsonResponse res = new O2OJsonResponse(json);
						if(res.isSuccessful()) {
							// Stores the plain trimmed text, not the encoded form that was sent.
							mCourseDetailEntry.setTeacherComment(teacherComment);
							TeacherFeedbackResult result = new TeacherFeedbackResult(res.getData());
							onTeacherCommentSubmitted(result);
						}else{
							Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT).show();
						}
						submitButton.setEnabled(true);
					}
				};
				
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopLoadingProgress();
						if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
							return;
						}
						
						submitButton.setEnabled(true);
						Toast.makeText(getActivity(), R.string.message_network_exception, Toast.LENGTH_SHORT).show();
						if (error.getMessage() != null)
							Log.d("submit user comment", error.getMessage());
					}
				};
				
				// The commit is tagged with the base class's simple name, not this class's. Volley
				// delivers responses on the main thread after this handler returns, so the
				// progress starts before either listener can stop it.
				O2OJsonRequest feedbackRequest = O2OJsonRequestManager.getInstance().createLessonFeedbackRequest(successListener, errorListener, mCourseEntryId);
				String teacherCommentUTF8Final = CommonUtils.URLEncode(teacherComment);
				feedbackRequest.putPostString("teacherComment", teacherCommentUTF8Final);
				feedbackRequest.commit(CourseEntryFragment.class.getSimpleName());
				startLoadingProgress(getResources().getString(R.string.teacher_feedbacking_hint));
			}
		});
		
	}

	private void setEditTeacherCommentListener() {
		View editCommentButton = mRootView.findViewById(R.id.edit_comment);
		// Only switches back to edit mode, filled with the saved comment; a later submit takes the
		// same path as the first one.
		editCommentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				View teacherCommentEditSectionView = mRootView.findViewById(R.id.teacher_comment_edit_section);
				View teacherCommentShowSectionView = mRootView.findViewById(R.id.teacher_comment_show_section);
				
				teacherCommentEditSectionView.setVisibility(View.VISIBLE);
				teacherCommentShowSectionView.setVisibility(View.GONE);
				
				final EditText commentEditText = (EditText) mRootView.findViewById(R.id.teacher_comment);
				commentEditText.setText(mCourseDetailEntry.getTeacherComment());
				
				setTextView(com.ixlatra.o2o.common.R.id.separator_title, getResources().getString(R.string.require_teacher_comment));
				
			}
		});
		
	}
	
}
