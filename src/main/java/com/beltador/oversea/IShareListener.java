package com.beltador.oversea;

public interface IShareListener {
    void onSuccess();

    void onCancel();

    void onFailed(String errorMsg);

    /**
     * @param type the share type whose app is missing
     */
    void onUninstalled(int type);
}
