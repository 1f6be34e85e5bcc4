/*
 * Keeps one process-wide monitor that periodically samples device conditions (cell, SIM, RAM,
 * battery, CPU, signal, network and location) into the shared EnvironmentInfo singleton. init must
 * run first: it stores the context, creates the battery receiver, fills the device and OTS info,
 * and prepares signal listening and, unless disabled, location. start registers the listeners and
 * schedules SampleTask on a fresh Timer. stop cancels the timer and unregisters the listeners, and
 * reStartSampleWithPeriod applies a new period by stopping and starting again.
 */
package com.chinamobile.ots.monitor.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.device.DeviceInfoManager;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.CPUUtil;
import com.chinamobile.ots.util.common.CellUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileSizeFormatter;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.gps.AndroidLocationUtil;
import com.chinamobile.ots.util.log.OTSLog;
import com.chinamobile.ots.util.signalInfo.manager.SignalInfoManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 监控工具类
 */
public class EnvironmentMonitorManager {
	/**
	 * Sampling interval in milliseconds, default 10 000; it is read only when start schedules the
	 * timer, so a change takes effect on the next start.
	 */
	private long period = 10 * 1000;//采样周期
	private Context context = null;
	private Timer timer = null;
	private BatteryReceiver batteryReceiver = null;
	private AndroidLocationUtil locationUtil = null;
	/**
	 * When true, init creates no AndroidLocationUtil and start, stop and SampleTask all skip
	 * location work.
	 */
	private boolean locationDisabled = false;

	private EnvironmentMonitorManager() {
	}

	/**
	 * 内部类得到单例
	 *
	 * @return
	 */
	public static EnvironmentMonitorManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * 根据采样周期重新开始监控
	 *
	 * @param period
	 */
	public void reStartSampleWithPeriod(long period) {
		// The period is set before start so the new Timer uses it; stop runs first so the receiver
		// and listeners are unregistered before start registers them again.
		setPeriod(period);
		stop();
		start();
	}

	/**
	 * 初始化
	 *
	 * @param context
	 * @return
	 */
	public EnvironmentMonitorManager init(Context context) {
		getInstance().setContext(context);
		// Each init replaces the receiver with a new one whose level reads "N/A" until its first
		// battery broadcast arrives.
		getInstance().setBatteryReceiver(new BatteryReceiver());

		DeviceBean deviceBean = DeviceInfoManager.getInstance().initDeviceBean(context);
		EnvironmentInfo.getInstance().setDeviceInfo(deviceBean);

		// 设置ots相关信息
		EnvironmentInfo.getInstance().getOtsInfo().setOtsRevision(ComponentUtil.getSelfRevision(context));
		EnvironmentInfo.getInstance().getOtsInfo().setOtsVersion(ComponentUtil.getSelfVersionName(context));
		EnvironmentInfo.getInstance().getOtsInfo().setOtsPackageName(context.getPackageName());

		// 信号监听初始化
		SignalInfoManager.getInstance().init(context);
		// getContext() returns the context stored a few lines above, so the location helper is
		// built with the same context as the rest of init.
		if (!locationDisabled) {
			// 经纬度初始化
			locationUtil = new AndroidLocationUtil(getContext());
		}
		return getInstance();
	}

	/**
	 * 开始
	 */
	public void start() {
		// Needs init to have run, since both the context and the receiver come from it.
		getInstance().getContext().registerReceiver(getInstance().getBatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// 注册信号
		SignalInfoManager.getInstance().register();
		// 初始化NetworkStandbyUtil
		NetworkStandbyUtil.getInstance().init(context);

		if (!locationDisabled && locationUtil != null) {
			// 启动经纬度监听
			locationUtil.startLocate();
		}

		//开始采样
		if (getInstance().getTimer() != null) {
			// Cancelling an existing timer first keeps a repeated start from leaving two
			// SampleTasks running side by side.
			getInstance().getTimer().cancel();
			getInstance().setTimer(null);
		}
		getInstance().setTimer(new Timer());
		// The first sample runs after 10 ms, then one every period ms on the Timer's own
		// background thread.
		getInstance().getTimer().schedule(new SampleTask(), 10, getPeriod());
	}

	/**
	 * 停止
	 */
	public void stop() {
		// 关闭定时任务
		if (getInstance().getTimer() != null) {
			getInstance().getTimer().cancel();
			getInstance().setTimer(null);
		}
		// 取消receiver
		try {
			// Unregistering a receiver that is not registered, for example stop before any start,
			// throws; the catch logs it so signal and location listeners are still stopped.
			getInstance().getContext().unregisterReceiver(getInstance().getBatteryReceiver());
		} catch (Exception e) {
			OTSLog.e("error", "取消receiver失败", e);
		}
		// 取消信号监听
		SignalInfoManager.getInstance().unregister();
		if (!locationDisabled && locationUtil != null) {
			locationUtil.stopLocate();
		}
	}

	private Context getContext() {
		return context;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private Timer getTimer() {
		return timer;
	}

	private void setTimer(Timer timer) {
		this.timer = timer;
	}

	private BatteryReceiver getBatteryReceiver() {
		return batteryReceiver;
	}

	private void setBatteryReceiver(BatteryReceiver batteryReceiver) {
		this.batteryReceiver = batteryReceiver;
	}

	private long getPeriod() {
		return period;
	}

	private void setPeriod(long period) {
		this.period = period;
	}

	/**
	 * 内部类实现单例
	 *
	 */
	private static class InstanceHolder {
		/**
		 * The instance is created on the first getInstance call, when the holder class is
		 * initialised, which the JVM does once and thread-safely.
		 */
		private static EnvironmentMonitorManager instance = new EnvironmentMonitorManager();
	}

	/**
	 * 电池信息广播接受者
	 *
	 */
	private class BatteryReceiver extends BroadcastReceiver {
		/**
		 * Read by SampleTask on the timer thread and written here on broadcast.
		 */
		private String batteryLevel = "N/A";

		public BatteryReceiver() {
		}

		public String getBatteryLevel() {
			return batteryLevel;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", -1); // 获得当前电量
				int scale = intent.getIntExtra("scale", -1); // 获得手机总电量
				int levelPercent = -1;
				if (level >= 0 && scale > 0) {
					// Example: level 45 and scale 50 give 4500 / 50 = 90, stored as "90%"; if
					// either extra is missing the value stays -1 and the text becomes "-1%".
					levelPercent = (level * 100) / scale;
				}
				batteryLevel = levelPercent + "%";
			} else {
				batteryLevel = "N/A";
			}
		}

	}

	/**
	 * 采样
	 *
	 */
	private class SampleTask extends TimerTask {

		/**
		 * Each tick overwrites the fields of EnvironmentInfo in place, so readers always see the
		 * latest sample rather than a history.
		 */
		@Override
		public void run() {
			//设置CellInfo
			EnvironmentInfo.getInstance().getCellInfo().setBid(CellUtil.getBID(context));
			EnvironmentInfo.getInstance().getCellInfo().setCi(CellUtil.getCi(context));
			EnvironmentInfo.getInstance().getCellInfo().setCid(CellUtil.getCid(context));
			EnvironmentInfo.getInstance().getCellInfo().setLac(CellUtil.getLac(context));
			EnvironmentInfo.getInstance().getCellInfo().setPci(CellUtil.getPci(context));
			EnvironmentInfo.getInstance().getCellInfo().setTac(CellUtil.getTac(context));

			//设置SimInfo
			EnvironmentInfo.getInstance().getSimInfo().setImsi(SIMUtil.getIMSI(context));
			//设置DeviceInfo
			if (EnvironmentInfo.getInstance().getDeviceInfo() == null) {
				// Falls back to the device manager's bean when init's bean was never set.
				EnvironmentInfo.getInstance().setDeviceInfo(DeviceInfoManager.getInstance().getDeviceBean(context));
			}
			String availRAMMemory = FileSizeFormatter.formatFileSize(context, DeviceInfoUtil.getAvailRAMMemory(context));
			EnvironmentInfo.getInstance().getDeviceInfo().setFreeRAM(availRAMMemory);
			String occupyRAMMemory = FileSizeFormatter.formatFileSize(context, DeviceInfoUtil.getOccupyRAMMemory(context));
			EnvironmentInfo.getInstance().getDeviceInfo().setOccupyRAM(occupyRAMMemory);
			// Battery text is whatever the receiver last stored, so it may lag the real level by
			// up to one broadcast.
			EnvironmentInfo.getInstance().getDeviceInfo().setBattery(getInstance().getBatteryReceiver().getBatteryLevel());
			EnvironmentInfo.getInstance().getDeviceInfo().setCpuPercent(CPUUtil.getCPUPercent());

			//设置SignalInfo
			EnvironmentInfo.getInstance().getSignalInfo().setCdmaRSSI(SignalInfoManager.getInstance().getCDMASignal().getCDMA_RSSI());
			EnvironmentInfo.getInstance().getSignalInfo().setGsmRSSI(SignalInfoManager.getInstance().getGSMSignal().getGSM_RSSI());
			EnvironmentInfo.getInstance().getSignalInfo().setLteRSRP(SignalInfoManager.getInstance().getLTESignal().getLTE_RSRP());
			EnvironmentInfo.getInstance().getSignalInfo().setLteSINR(SignalInfoManager.getInstance().getLTESignal().getLTE_SNR());

			EnvironmentInfo.getInstance().setNetworkInfo(NetworkStandbyUtil.getInstance().getNetworkInfo());
			if (!locationDisabled) {
				EnvironmentInfo.getInstance().setLocationData(locationUtil.getLocationData());
			}
		}

	}
}
