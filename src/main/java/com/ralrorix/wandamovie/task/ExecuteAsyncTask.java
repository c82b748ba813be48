/*
 * Runs a BaseTask on an AsyncTask worker thread and reports its start and finish to an optional
 * TaskListener on the main thread. onPreExecute signals the start and doInBackground runs the
 * task. Before notifying the listener, onPostExecute checks the task's Response for a non-200
 * status with a JSON body. mBaseTask is shared across these steps.
 */
package com.ralrorix.wandamovie.task;

import android.os.AsyncTask;

import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.response.ErrorResponse;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

/**
 * 异步运行的任务 便于管理
 *
 */
public class ExecuteAsyncTask extends AsyncTask<BaseTask, Integer, Object> {
	
	private BaseTask mBaseTask;
	private TaskListener mListener;
	
	public interface TaskListener {
		void onTaskStart(Object task);
		void onTaskFinished(Object task);
	}

	public ExecuteAsyncTask(BaseTask baseTask, TaskListener listener) {
		mListener = listener;
		mBaseTask = baseTask;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onTaskStart(mBaseTask);
		}
	}
	
	@Override
	protected Object doInBackground(BaseTask... params) {
		// A task passed to execute replaces the one given to the constructor; if that argument is
		// null, the constructor's task is used.
		if(params[0] != null) {
			mBaseTask = params[0];
		}
		if (mBaseTask != null) {
			mBaseTask.run();
		}
		return mBaseTask;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(mListener != null) {
			BaseTask baseTask = (BaseTask)result;
			Response resp = baseTask.getResponse();
			if (resp != null && resp.getStatusCode() != 200 && resp.asJsonObject() != null) {
				ErrorResponse err = new ErrorResponse(resp.asJsonObject());
				if (err.getErrorCode() == 10210) {
					//token过期, 清楚token缓存
					PreferenceUtil.getInstance().clear();
				}
			}
			mListener.onTaskFinished(result);
		}
	}

}
