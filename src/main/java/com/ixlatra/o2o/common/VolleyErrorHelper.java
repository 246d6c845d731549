/*
 * Turns a Volley request error into a user-facing message string taken from the app's resources.
 * getMessage checks for a timeout first, then for server-side errors, then for network errors, and
 * otherwise falls back to the unknown-error text. Only server errors go on to handleServerError,
 * which may take the text from the response body.
 */
package com.ixlatra.o2o.common;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 *  网络错误信息帮助类
 */
public class VolleyErrorHelper {    
  /**
   * error is typed Object, so any value that is not one of the listed Volley error types, null
   * included, yields the unknown-error message.
   */
  public static String getMessage(Object error, Context context) {      
    if (error instanceof TimeoutError) {
      return context.getResources().getString(R.string.message_server_exception);
    } else if (isServerProblem(error)) {
      return handleServerError(error, context);
    } else if (isNetworkProblem(error)) {
        return context.getResources().getString(R.string.message_network_exception);
    }
    return context.getResources().getString(R.string.message_unknow_exception);
  }
  
  /**
   * 判断是否为网络问题
   */
  private static boolean isNetworkProblem(Object error) {
      return (error instanceof NetworkError) || (error instanceof NoConnectionError);
  }
  
  /**
   * 判断是否为服务内部问题
   */
  private static boolean isServerProblem(Object error) {
      return (error instanceof ServerError) || (error instanceof AuthFailureError);
  }
  
  /**
   * 服务内部问题提示信息处理
   */
  private static String handleServerError(Object err, Context context) {
    // Starting from the unknown-error text means a server error that arrives with no response
    // still returns a message.
    String errorMessage = context.getResources().getString(R.string.message_unknow_exception);
      
    // The cast holds because this method is reached only after isServerProblem matched ServerError
    // or AuthFailureError, both Volley error subclasses.
    VolleyError error = (VolleyError)err;      
    NetworkResponse response = error.networkResponse;
    if(response != null) {
      switch (response.statusCode) {
        // For 404, 422 and 401 the body is read as a UTF-8 JSON object and its "error" field is
        // shown. A body without that field, or one that fails to parse, falls back to the
        // exception's own message, which can be null.
        case 404:
        case 422:
        case 401:
          try {
            JSONObject result = new JSONObject(new String(response.data,"utf-8")); // get error message from server
            if(result != null && result.has("error")) {
              errorMessage = result.getString("error");
            } else {
              errorMessage = error.getMessage();
            }
          } catch (Exception e) {
            e.printStackTrace();
            errorMessage =  error.getMessage();
          }  
          break;  
        // Any other status code shows the generic server-exception text and ignores the body.
        default:
          errorMessage =  context.getResources().getString(R.string.message_server_exception);
      }      
    } 
    return errorMessage;
  }
}
