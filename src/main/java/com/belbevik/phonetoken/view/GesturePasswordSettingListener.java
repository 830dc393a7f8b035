package com.belbevik.phonetoken.view;

/**
 * Callbacks for the two-step gesture setup: first entry, mismatch and success.
 */
public interface GesturePasswordSettingListener {
	/**
	 * 设置无效或第一次设置完成
	 * @param numLufthIndex 当前无效索引
	 * @return 是否完成
	 */
	boolean onFirstInputComplete(int numLufthIndex );
	
	/**
	 * 在设置中，两次密码输入不同
	 */
	void onFail();
	
	/**
	 * 设置成功
	 */
	void onSuccess();
}
