package com.belbevik.phonetoken.view;

/**
 * Callbacks for the two-step gesture setup: first entry, mismatch and success.
 */
public interface GesturePasswordSettingListener {
	/**
	 * 设置无效或第一次设置完成
	 * @param pointCount 第一次输入的点数
	 * @return 是否完成
	 */
	boolean onFirstInputComplete(int pointCount);
	
	/**
	 * 在设置中，两次密码输入不同
	 */
	void onFail();
	
	/**
	 * 设置成功
	 */
	void onSuccess();
}
