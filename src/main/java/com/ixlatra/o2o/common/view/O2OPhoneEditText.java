/*
 * EditText that normalises pasted phone numbers and rejects any that do not match a 1 followed by
 * ten digits. A paste from the context menu is cleaned and checked in onTextContextMenuItem. Other
 * insertions are caught by a text watcher that compares the field with the clipboard. Both paths
 * strip a leading +86, dashes and spaces through dealWithPhoneNunber, and on failure they set an
 * error and clear the field. Once any context-menu action sets the static mIsContextMenuValide
 * flag, the watcher's check is off for every instance.
 */
package com.ixlatra.o2o.common.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class O2OPhoneEditText extends EditText {
 
	public O2OPhoneEditText(Context context) {
		super(context);
	}
	public O2OPhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public O2OPhoneEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Ensures the text watcher is added once per instance.
	 */
	private boolean  mIamInflate = false;
	private O2OPhoneEditText  mMyself;
	/**
	 * Static, so it is shared by all instances; nothing in this class resets it to false.
	 */
	private static boolean mIsContextMenuValide = false;
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// onFinishInflate runs only for views inflated from XML, so an instance created in code
		// never gets the watcher.
		if(!mIamInflate){
			mIamInflate = true;
			mMyself = this;
			this.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int lengthAfter) {
					if(!mIsContextMenuValide){
						int need_result_text_length = 10;
						// lengthAfter is the number of characters just inserted, so only single
						// insertions longer than 10 characters, such as a paste, are checked;
						// typing digit by digit never reaches this.
						if(lengthAfter>need_result_text_length)
						{
							String resultString="";
							ClipboardManager clipBoard=(ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
							if(!clipBoard.hasPrimaryClip())return; 
							ClipData clipData=clipBoard.getPrimaryClip();
							int count=clipData.getItemCount();
							for(int i=0;i<count;++i){
								ClipData.Item item=clipData.getItemAt(i);
								CharSequence text=item.coerceToText(getContext());
								resultString=resultString+text;
							}
							String edit_text = s.toString();
							edit_text = edit_text.trim();
							resultString= resultString.trim();
							// The whole trimmed field must equal the trimmed clipboard, so a paste
							// into existing text is left alone.
							if(resultString.isEmpty()||!resultString.equals(edit_text))
								return;
							String dealresult = dealWithPhoneNunber(resultString);
							// If cleaning changed the text and it could still start a number, the
							// cleaned text replaces it. For example, "+86 138-0000-0000" becomes
							// "13800000000". The setText call fires the watcher again with 11
							// characters, but that text no longer equals the clipboard, so it
							// returns.
							if(!dealresult.equals(resultString)&&isValideNumberPrefix(dealresult)){
									mMyself.setText(dealresult);
									mMyself.setSelection(dealresult.length());
									return;
							}
							// Text that cleaning left unchanged must already be a complete
							// 11-digit number.
							if(!isValideNumber(dealresult)){
								            mMyself.setError("您输入的电话号码格式有误，请重新输入！");
											mMyself.setText("");
											mMyself.setFocusable(true);
											return;
							}												
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {					
				}
				@Override
				public void afterTextChanged(Editable s) {					
				}
			});
		}		
	}
	@Override
	public boolean onTextContextMenuItem(int id) {
			mIsContextMenuValide = true;
			ClipboardManager clipBoard=(ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			String resultString="";
			switch(id){
			case android.R.id.paste:
				if(!clipBoard.hasPrimaryClip())
					return super.onTextContextMenuItem(id);
				ClipData clipData=clipBoard.getPrimaryClip();
				int count=clipData.getItemCount();
				for(int i=0;i<count;++i){
					ClipData.Item item=clipData.getItemAt(i);
					CharSequence text=item.coerceToText(getContext());
					resultString=resultString+text;
				}
			// The paste case has no break, so the collected clipboard text falls through into this
			// check.
			default:
				// only pasted content is checked; other menu items keep the text
				if(id == android.R.id.paste && !resultString.equals("null")){
					         // For example, "138 0000 0000" is cleaned to "13800000000", passes,
					         // and is set with the cursor at the end.
					         resultString = dealWithPhoneNunber(resultString);
						    if (isValideNumber(resultString)) {
								this.setText(resultString);
								setSelection(resultString.length());
							} else {
								this.setError("您输入的电话号码格式有误，请重新输入！");
								this.setText("");
								this.setFocusable(true);
							}				
							// the checked text replaces the raw clipboard, so the paste is done
							return true;
				}
			}
		return super.onTextContextMenuItem(id);
	}
	private String dealWithPhoneNunber(String phone){
		String tmpStr=phone.trim();
		try{
			// Only the exact "+86" prefix is removed; "0086" stays and makes the number fail
			// validation.
			if(tmpStr.startsWith("+86"))tmpStr = tmpStr.substring(3,tmpStr.length());
			if(tmpStr.indexOf("-")!=-1)
			{
				String newResult="";
				String[] tmpStrArray=tmpStr.split("-");
				for(int i=0;i<tmpStrArray.length;++i){
					newResult=newResult+tmpStrArray[i];
				}
				tmpStr=newResult;
			}
			tmpStr=tmpStr.trim();		
			if(tmpStr.indexOf(" ")!=-1){
				String newResult="";
				// Splitting on single spaces leaves empty pieces for runs of spaces, and the loop
				// skips them; tabs and other whitespace are kept.
				String tmpStrArray[] = tmpStr.split(" ");
				for(int i=0;i<tmpStrArray.length;++i){
					if(tmpStrArray[i].isEmpty())
						continue;
					newResult=newResult+tmpStrArray[i];
				}
				tmpStr=newResult;
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any exception yields an empty string, which fails both patterns.
			tmpStr = "";
		}
		tmpStr=tmpStr.trim();
		return tmpStr;
	}
	private boolean isValideNumber(String phone){  
        // A 1 followed by exactly ten more digits, 11 characters in all; Java's \d matches only
        // ASCII 0-9 by default.
        String regex = "^([1]{1})\\d{10}$";  
        Pattern pattern = Pattern.compile(regex);  
        Matcher matcher = pattern.matcher(phone);  
        return matcher.matches();          	
	}  

	
	private boolean isValideNumberPrefix(String p){
		// A 1 followed by up to ten digits: "138" matches, "238" does not, and an empty string
		// does not.
		String regex = "^([1]{1})\\d{0,10}$";
        Pattern pattern = Pattern.compile(regex);  
        Matcher matcher = pattern.matcher(p);  
        return matcher.matches();        
	}
	

}
