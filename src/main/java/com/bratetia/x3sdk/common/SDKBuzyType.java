/*
 * Numbers the kinds of events sent through PFCommonBridge.onAndroidCallback; getValue gives the
 * int that is actually passed, and the numbering skips from 5 to 11.
 */
package com.bratetia.x3sdk.common;

public enum SDKBuzyType
{
    Unknown(0),
    /// 音频会话中断和恢复
    AudioSession(1),
    /// 权限通知 PermissionSystemCallBack
    Permission(2),
    /// 选择相册并返回
    Album(3),
    /// 更换App图标
    ChangeAppIcon(4),
    /// 网络状态
    NetworkStatus(5),
	
	AppStatusChanged(11),
	BackgroundTick(12),
	RemoteCommand(13),
    NavigateTo(14),

    Alert(15),
    AudioRecord(16),
    SpeechRecognition(17),
    AlertConfirm(18)
    ;
    public int getValue()
    {
        return value;
    }
    private int value;

    SDKBuzyType(int value)
    {
        this.value = value;
    }
}
