/*
 * Sends ServiceRequests through service.b_3 and decides when to perform run(). start() either runs
 * it at once or sends a request. A failure event for a request sends another, and a ResultMessage
 * with code -980948 runs it directly. run() executes only once per instance, through
 * BaseTask.execute(). It sends the encoded registerId, records the offline time, starts keep-alive
 * when enabled and, unless paused, resets or triggers a connection.
 */
package sdk.core.task;

import com.igexin.sdk.SdkMainService;

import sdk.core.push.client.protocol.BytesUtil;
import sdk.core.push.client.protocol.ConnectRequest;
import sdk.core.push.client.protocol.keepalive.KeepAliveManager;
import sdk.core.push.client.protocol.message.ResultMessage;
import sdk.core.push.client.protocol.message.ServiceRequest;
import sdk.core.state.SdkConfig;
import sdk.net.socket.event.Event;
import sdk.net.socket.event.RequestContext;
import sdk.net.socket.sender.MessageSender;

public class HeartbeatTask extends BaseTask {

	private int failureCount = 0;
	/**
	 * Records which path called execute(): true from start() or the matching ResultMessage, false
	 * after repeated failures. run() itself does not read it.
	 */
	public boolean reconnecting = false;

	public HeartbeatTask(SdkMainService service) {
		super(service);
	}

	private void scheduleNext() {
		ServiceRequest heartbeatRequest = new ServiceRequest(this.service);

		// Each new request gets the same three service listeners before it is sent.
		heartbeatRequest.addListener(this.service.g_2);
		heartbeatRequest.addListener(this.service.h_2);
		heartbeatRequest.addListener(this.service.j);

		this.service.b_3.send(heartbeatRequest, true, false);
	}

	@Override
	public void start() {
		this.failureCount = 0;
		// When service.u is true, no request is sent. Because execute() works once, a later
		// start() on the same task does nothing on this path.
		if (this.service.u) {
			this.reconnecting = true;
			this.execute();
		} else
			this.scheduleNext();
	}

	@Override
	public boolean onMessage(Object requestEvent, RequestContext requestContext) {
		// Only a ResultMessage with exactly this code runs the task. Any other object, including
		// null, returns true.
		if ((requestEvent instanceof ResultMessage && ((ResultMessage) requestEvent).code == -980948)) {
			this.reconnecting = true;
			this.execute();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onEvent(Event requestEvent, RequestContext requestContext) {
		if (requestEvent instanceof ServiceRequest) {
			this.failureCount++;

			// Requests 1 to 5 send another heartbeat. The sixth runs the task with reconnecting
			// false. failureCount resets on each start(), and later calls to execute() do nothing.
			if (failureCount > 5) {
				this.reconnecting = false;
				this.execute();
			} else
				this.scheduleNext();

			return false;
		} else {
			return true;
		}
	}

	@Override
	public void run() {
		// registerId must be non-null here. getBytes() uses the platform default charset.
		byte[] heart = BytesUtil.encode(SdkConfig.registerId.getBytes());
		MessageSender.getInstance().send(heart);

		// A value of 1 or less counts as unset, so an existing timestamp is kept.
		if (SdkConfig.lastOfflineTime <= 1) {
			SdkConfig.setLastOfflineTime(System.currentTimeMillis());
		}

		if (SdkConfig.keepAliveMode != 0) {
			// The manager is created and passed to service.a only once, is kept in the static
			// SdkMainService.l, and is started each time run() reaches this point.
			if (SdkMainService.l == null) {
				SdkMainService.l = new KeepAliveManager(this.service);
				this.service.a(SdkMainService.l);
			}

			SdkMainService.l.start();
		}

		// While paused, only reconnectPending is set, and the connection state is not queried.
		if (SdkConfig.connectionPaused) {
			if (!SdkConfig.reconnectPending) {
				SdkConfig.reconnectPending = true;
			}
		} else {
			// 获取网络状态
			int state = this.service.h();
			// State values other than 1 and 0 take neither branch, so nothing is reset or sent.
			if (state == 1) {// 连接上时重置失败计数
				LoginTask.failureCount = 0;
			} else if (state == 0) {// 如果没有连接，开始重连
				this.service.b_3.send(new ConnectRequest());
				this.service.b_3.flush();
			}
		}
	}
}
