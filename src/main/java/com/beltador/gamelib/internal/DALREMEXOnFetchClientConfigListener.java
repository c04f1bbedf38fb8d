/*
 * Receives config-fetch events from FetchSdkConfig and sends each status to its own handler.
 * ORIGIN may store the raw response text, and SUCCESS installs the parsed config on the DALREMEX
 * singleton and triggers tlog work. FAILED only logs. FINISH reapplies the client config stored in
 * PCPrefer, then starts currency update, network diagnosis and risk-control setup.
 */
package com.beltador.gamelib.internal;

import android.app.Application;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.PCPrefer;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.Plugin.PCAnalyse;
import com.beltador.gamelib.model.bean.ConfigResult;
import com.beltador.gamelib.utils.CurrencyUtil;
import com.beltador.gamelib.utils.FetchSdkConfig;
import com.beltador.gamelib.utils.Results;
import com.beltador.gamelib.utils.netdiagnosis.NetworkDiagnosis;
import com.beltador.gamelib.utils.risk.smodel.RiskControl;
import com.beltador.gamelib.utils.risk.smodel.SmRiskControl;
import com.beltador.gamelib.utils.tlog.TLogReport;

public class DALREMEXOnFetchClientConfigListener implements FetchSdkConfig.OnFetchListener {
	@Override
	public void onEvent(FetchSdkConfig.Status code, Object data) {
		switch (code) {
			case ORIGIN: {
				// ORIGIN data must be an Object[] holding the response String first and a Boolean
				// second; any other shape fails the cast, and a null Boolean fails unboxing.
				Object[] result = (Object[]) data;
				onOriginResponse((String) result[0], (Boolean) result[1]);
				break;
			}
			case SUCCESS:
				onFetchServerConfigSuccess((ConfigResult) data);
				break;
			case FAILED:
				onFetchServerConfigFailure((Throwable) data);
				break;
			case FINISH:
				onFetchServerConfigComplete();
				break;
			default:
				break;
		}
	}

	/**
	 * Only responses flagged as cached are written to CLIENT_CONFIG; otherwise the previously
	 * stored value stays.
	 */
	private void onOriginResponse(String response, boolean cached) {
		if (cached) {
			PCPrefer.setString(PCPrefer.CLIENT_CONFIG, response);
		}
	}

	private void onFetchServerConfigSuccess(ConfigResult result) {
		if (result.isSuccess()) {
			// Debug logging is on only when logcat equals 1, and it is set before the next line,
			// so the success message already follows the new setting.
			PGLog.setDebugModel(result.getConfig().getLogSwitch() == 1);
			PGLog.d("get server config success :" + Results.toJson(result));
			DALREMEX.getInstance().setServerConfig(result.getConfig());
			TLogReport.checkCachedLog();
			PCAnalyse.getInstance().sendOpenGameTLog(DALREMEX.getInstance().getApplication());
		} else {
			// A parsed but unsuccessful result goes down the failure path, with its basic JSON as
			// the exception message.
			onFetchServerConfigFailure(new RuntimeException(Results.basicJson(result)));
		}
	}

	private void onFetchServerConfigFailure(Throwable e) {
		// A null throwable logs an empty reason.
		PGLog.d("get server config fail :" + (e == null ? "" : e.getMessage()));
	}

	private void onFetchServerConfigComplete() {
		// Runs on FINISH; when a stored client config exists it replaces any config installed by
		// SUCCESS, so if FINISH follows SUCCESS the stored copy wins.
		ConfigResult config = PCPrefer.getClientConfig();
		if (config != null) {
			DALREMEX.getInstance().setServerConfig(config.getConfig());
		}

		// 更新币种信息
		CurrencyUtil.updateCurrencyData();
		// 开始网络诊断
		NetworkDiagnosis.start();

		Application application = DALREMEX.getInstance().getApplication();
		// 初始化风控
		RiskControl.initRiskControls(application);
		SmRiskControl.getInstance().init(application);
	}
}
