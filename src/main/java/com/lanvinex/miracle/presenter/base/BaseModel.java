package com.lanvinex.miracle.presenter.base;

import com.lanvinex.miracle.model.Result;

/**
 * M层基接口，内含结果回调
 */
public interface BaseModel {
	/**
	 * Result callback for model requests: success with data, failure with a message, or error with
	 * a code.
	 */
	public interface ModelCallback {
		/**
		 * 成功
		 *
		 * @param result 结果数据集
		 */
		void onSuccess(Result<Object> result);

		/**
		 * 失败
		 *
		 * @param message 消息
		 */
		void onFailure(String message);

		/**
		 * 错误
		 *
		 * @param errorNo 错误代码
		 * @param strMsg  消息
		 */
		void onError(int errorNo, String strMsg);

		/**
		 * 完成
		 */
		void onComplete();

	}
}
