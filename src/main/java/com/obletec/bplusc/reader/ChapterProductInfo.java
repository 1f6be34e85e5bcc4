/*
 * Shows a purchase offer for content opened from a reader and sends whichever purchase the user
 * picks. showContentInterface turns the offer into rows: product, catalog, chapter products,
 * volume, batch download and chapter info. Each row's listener sets fields such as catalogId,
 * productId or fascicleId, then calls a send method that hands a Bundle to one of the presenters
 * built in onCreate. Replies arrive on activityHandler (onSubscribeResult) or, for comic
 * subscriptions, on responseHandler (handleResponse). Statuses 9002, 9003 and 7071 open a retry
 * dialog, and 9004 resends through lastRequestType. Other replies either redraw the offer or go to
 * the reader matching contentType, after which the page closes.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.BookSubscribePresenter;
import com.obletec.bplusc.presenter.BuyPresenter;
import com.obletec.bplusc.presenter.ChapterRequestPresenter;
import com.obletec.bplusc.presenter.ChapterTask;
import com.obletec.bplusc.presenter.ChargePresenter;
import com.obletec.bplusc.presenter.ComicSubscribePresenter;
import com.obletec.bplusc.presenter.ContentInfoTask;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.PromotionPresenter;
import com.obletec.bplusc.presenter.YDConfig;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.ChapterProduct;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ChapterController;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.BSView;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 章节订购信息的Activity
 */
public class ChapterProductInfo extends CMActivity {
	/** 当前实例 */
	static ChapterProductInfo m_Instance;
	/** 漫画版本号 */
	public static String cartoonVersion = "2";
	/** request类型 */
	private int request;
	/** 显示的产品信息 */
	ChapterProductInfoData productInfo;
	String bookName;
	String pageId;
	String blockId;
	String bigLogo;
	private String contentName;
	private String authorName;
	private String chapterName;
	/** 返回到阅读页面的intent */
	Intent resultIntent;
	/** 付费方式 */
	private String chargeMode;
	/**
	 * Set to this in onCreate; the dialogs, toasts and presenters built here all take it as their
	 * Context.
	 */
	Context context;
	/**
	 * Sent as promotionType by sendPromotionRequest; it is not assigned within this class.
	 */
	String promotionType;
	private ComicSubscribePresenter comicSubscriber;
	private BuyPresenter buyPresenter;
	private ChargePresenter chargePresenter;
	private BookSubscribePresenter bookSubscriber;
	private PromotionPresenter promotionPresenter;
	private DownloadPresenter downloadPresenter;
	private ChapterRequestPresenter chapterPresenter;
	/**
	 * Used by sendDownloadContentRequest, the call that resendLastRequest pairs with reply type
	 * 77.
	 */
	private ContentInfoTask downloadTaskPresenter;
	private ChapterTask listeningPresenter;
	String bookId;
	private Button productButton;
	private Button productBindButton;
	private Button catalogButton;
	private Button catalogBindButton;
	private Button catalogPrepayButton;
	String productName;
	private Button fascicleButton;
	private Button batchFascicleButton;
	private Button batchFascicleBindButton;
	/**
	 * Replaced on every sendDownloadContentRequest call; only its contentId is filled before it is
	 * cloned into the request.
	 */
	private DownloadData downloadData;
	/** 章节ID列表 */
	private ArrayList chapters;
	/**
	 * Read from the "bookId" extra only when requestType is 3; every recommended-chapters request
	 * sends it as bookId.
	 */
	private String bookIdValue;
	/**
	 * From the "_type" extra, with -1 when absent. The value 3 sends every purchase path through
	 * chapterPresenter (or listeningPresenter) with the chapters list instead of a product bundle.
	 */
	private int requestType;
	/** 显示产品信息的文本框 */
	private TextView rateText;
	private ScrollView scrollView;
	/** 自定义一行显示 */
	private ChapterProductRow ct;
	/** 显示卷册信息的文本框 */
	private TextView fascicleText;
	private TextView batchFascicleText;
	/** 显示章节信息的文本框 */
	private TextView chapterInfoText;
	/** 显示目录信息的文本框 */
	private TextView catalogText;
	// 分割线
	private LinearLayout productLine;
	private LinearLayout catalogLine;
	private LinearLayout fascicleLine;
	private LinearLayout batchFascicleLine;
	private LinearLayout contentLayout;
	private LayoutInflater inflater;
	/**
	 * Set to null in onDestroy, which is why every use is guarded by a null check.
	 */
	LoadingDialog progressDialog;
	/** 产品ID */
	String productId;
	/** 内容ID */
	String contentId;
	/** 目录ID */
	String catalogId;
	/** 章节ID */
	private String chapterId;
	/** 卷册ID */
	String fascicleId;
	/** 内容类型 */
	String contentType;
	/**
	 * Read only when contentType is "4". The value "5" routes doAutoSubscribe to
	 * sendRequestForOperation and makes returnResult attach a description string.
	 */
	private String downloadType;
	/**
	 * When the intent gives none, onCreate builds a default before firstChapterNum is read, so
	 * that default is "0,1". A comic auto-subscribe replaces it with the first chapter number
	 * alone.
	 */
	private String parameters;
	/** 版本号 */
	private String version;
	/**
	 * Passed unchanged as fetchRemaining in the book and listening-book subscribe bundles.
	 */
	private String fetchRemaining;
	/**
	 * Set to 1 before doAutoSubscribe opens the billing page, and to 2 by the batch download
	 * button before batchSubscribe.
	 */
	int pendingAction = 0;
	/**
	 * 1 from onCreate until onDestroy. Both handlers drop messages while it is 0, so replies
	 * arriving after the page is destroyed touch no views.
	 */
	private int alive = 0;
	/** 第一章的序号 */
	private int firstChapterNum = 0;
	/**
	 * From the MORE_THAN_ONEPAGE extra, with 0 when absent; sent as pageOrder by the book and
	 * listening subscribe requests.
	 */
	private int pageOrder = 0;
	/**
	 * The request type of the reply that asked for a retry; resendLastRequest switches on it, and
	 * any reply handled normally resets it to 0.
	 */
	private int lastRequestType = 0;
	/**
	 * Night-mode setting as last applied; onResume compares it with AppSettings and recolours
	 * every row only when the two differ.
	 */
	private boolean nightMode = false;
	/**
	 * The listeners and handlers below are built at field initialisation and hold this activity;
	 * they work on whatever views and fields are current when they fire.
	 */
	View.OnClickListener bindClickListener = new BindClickListener(this);
	View.OnClickListener prepayClickListener = new PrepayClickListener(this);
	View.OnClickListener buyClickListener = new BuyClickListener(this);
	/**
	 * Only comicSubscriber posts to this handler, so comic subscription replies take the
	 * handleResponse path and not onSubscribeResult.
	 */
	private Handler responseHandler = new ComicResponseHandler(this);
	View.OnClickListener catalogClickListener = new CatalogClickListener(this);
	View.OnClickListener fascicleClickListener = new FascicleClickListener(this);
	View.OnClickListener catalogBindClickListener = new CatalogBindClickListener(this);
	View.OnClickListener batchDownloadClickListener = new BatchDownloadClickListener(this);
	LoginCallback subscribeLoginCallback = new SubscribeLoginCallback(this);
	LoginCallback retryLoginCallback = new RetryLoginCallback(this);
	public LoginCallback tokenLoginCallback = new TokenLoginCallback(this);
	/**
	 * Raised by each handleResponse reply other than 2049 and reset to 0 whenever an offer is
	 * displayed; handleResponse uses its earlier value to decide whether a success closes the
	 * page.
	 */
	private int failCount = 0;
	/**
	 * Shared by every presenter except comicSubscriber; its messages go to onSubscribeResult.
	 */
	public Handler activityHandler = new ActivityHandler(this);
	ResendRequestListener loginListener = new LoginResendCallback(this);
	/**
	 * Raised each time showErrorDialog actually opens a dialog. Once it exceeds 5, the next reply
	 * resets it and skips the retry statuses. For example, a seventh 9002 in a row is handled as
	 * an ordinary failure.
	 */
	private int retryCount = 0;

	public static ChapterProductInfo getInstance() {
		// The most recently created screen; onCreate finishes any earlier one, so at most one is
		// tracked.
		return m_Instance;
	}

	/** The offer the open product screen shows (its catalog name for a catalog purchase); null when none. */
	public static ChapterProductInfoData getCatalogInfo() {
		return m_Instance != null ? m_Instance.productInfo : null;
	}

	public final String getProductName() {
		// Null until showContentInterface has built a product row, which copies the offer's
		// product name here even when that name is blank.
		return productName;
	}

	/** The offer's text (product and price); null before an offer is shown. */
	public final String getProductDesc() {
		return productInfo != null ? productInfo.getProductDesc() : null;
	}

	private void showErrorDialog(int errorCode) {
		// The dialog is skipped if one is already showing, so overlapping error replies raise
		// retryCount only once. The chosen retry runs through loginListener.
		if (!ErrorDialog.isShowing(context)) {
			retryCount++;
			new ErrorDialog(context).show(String.valueOf(errorCode), loginListener);
		}
	}

	private void showDisconnectDialog(String requestTag) {
		Logger.debug("ChapterProductInfo", "showDisconnectDialog() enter");
		// Code "-1" is shown, and the callback remembers which request to repeat. That tag decides
		// between batchSubscribe and sendChargeRequest.
		if (!ErrorDialog.isShowing(this)) {
			new ErrorDialog(this).show("-1", new DisconnectRetryCallback(this, requestTag));
		}
	}

	/**
	 * 设置Button宽度
	 */
	private void setButtonWidth(String buttontype, int buttoncount) {

		// Resizes only visible buttons of one row type. With one button it gets the single width.
		// With two, the first gets that width and the second also gets the second-button left
		// margin. Only the catalog row has a three-button case, using the narrower width. For
		// example, a catalog row with buy and bind visible and prepay gone matches the second pair
		// test. Counts of 0 or above 3 change nothing.
		int buttonWidthOne = (int) getResources().getDimension(
				R.dimen.bookabstract_operation_buttonone_width);
		int buttonTwoMarginLeft = (int) getResources().getDimension(
				R.dimen.bookabstract_operation_buttontwo_marginleft);

		if (buttoncount == 1) {
			if (buttontype.equals("buttonTypeIsProduct")) {
				if (productButton.getVisibility() == View.VISIBLE) {
					productButton.getLayoutParams().width = buttonWidthOne;
				}
				if (productBindButton.getVisibility() == View.VISIBLE) {
					productBindButton.getLayoutParams().width = buttonWidthOne;
				}
			} else if (buttontype.equals("buttonTypeIsCatalog")) {
				if (catalogButton.getVisibility() == View.VISIBLE) {
					catalogButton.getLayoutParams().width = buttonWidthOne;
				}
				if (catalogPrepayButton.getVisibility() == View.VISIBLE) {
					catalogPrepayButton.getLayoutParams().width = buttonWidthOne;
				}
				if (catalogBindButton.getVisibility() == View.VISIBLE) {
					catalogBindButton.getLayoutParams().width = buttonWidthOne;
				}
			} else if (buttontype.equals("buttonTypeIsFascicle")) {
				if (fascicleButton.getVisibility() == View.VISIBLE) {
					fascicleButton.getLayoutParams().width = buttonWidthOne;
				}
			} else if (buttontype.equals("buttonTypeIsBatchFascicle")) {
				if (batchFascicleButton.getVisibility() == View.VISIBLE) {
					batchFascicleButton.getLayoutParams().width = buttonWidthOne;
				}
				if (batchFascicleBindButton.getVisibility() == View.VISIBLE) {
					batchFascicleBindButton.getLayoutParams().width = buttonWidthOne;
				}

			}
		} else if (buttoncount == 2) {
			if (buttontype.equals("buttonTypeIsProduct")) {
				if (productButton.getVisibility() == View.VISIBLE) {
					productButton.getLayoutParams().width = buttonWidthOne;
				}
				if (productBindButton.getVisibility() == View.VISIBLE) {

					// The cast expects the button's parent in subscribe_rate to be a LinearLayout;
					// setLayoutParams is called again so the new margin is applied.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) productBindButton
							.getLayoutParams();
					layoutParams.setMargins(buttonTwoMarginLeft, 0, 0, 0);
					productBindButton.setLayoutParams(layoutParams);

					productBindButton.getLayoutParams().width = buttonWidthOne;
				}
			} else if (buttontype.equals("buttonTypeIsCatalog")) {
				// The pairs are tested in order and the first match wins; with a count of 2 at
				// most two of the three catalog buttons can be visible.
				if (catalogButton.getVisibility() == View.VISIBLE
						&& catalogPrepayButton.getVisibility() == View.VISIBLE) {
					catalogButton.getLayoutParams().width = buttonWidthOne;

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) catalogPrepayButton
							.getLayoutParams();
					layoutParams.setMargins(buttonTwoMarginLeft, 0, 0, 0);
					catalogPrepayButton.setLayoutParams(layoutParams);

					catalogPrepayButton.getLayoutParams().width = buttonWidthOne;
				} else if (catalogButton.getVisibility() == View.VISIBLE
						&& catalogBindButton.getVisibility() == View.VISIBLE) {
					catalogButton.getLayoutParams().width = buttonWidthOne;

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) catalogBindButton
							.getLayoutParams();
					layoutParams.setMargins(buttonTwoMarginLeft, 0, 0, 0);
					catalogBindButton.setLayoutParams(layoutParams);

					catalogBindButton.getLayoutParams().width = buttonWidthOne;
				} else if (catalogPrepayButton.getVisibility() == View.VISIBLE
						&& catalogBindButton.getVisibility() == View.VISIBLE) {
					catalogPrepayButton.getLayoutParams().width = buttonWidthOne;

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) catalogBindButton
							.getLayoutParams();
					layoutParams.setMargins(buttonTwoMarginLeft, 0, 0, 0);
					catalogBindButton.setLayoutParams(layoutParams);

					catalogBindButton.getLayoutParams().width = buttonWidthOne;
				}

			} else if (buttontype.equals("buttonTypeIsFascicle")) {
				if (fascicleButton.getVisibility() == View.VISIBLE) {
					fascicleButton.getLayoutParams().width = buttonWidthOne;
				}
			} else if (buttontype.equals("buttonTypeIsBatchFascicle")) {
				if (batchFascicleButton.getVisibility() == View.VISIBLE) {
					batchFascicleButton.getLayoutParams().width = buttonWidthOne;
				}
				if (batchFascicleBindButton.getVisibility() == View.VISIBLE) {

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) batchFascicleBindButton
							.getLayoutParams();
					layoutParams.setMargins(buttonTwoMarginLeft, 0, 0, 0);
					batchFascicleBindButton.setLayoutParams(layoutParams);

					batchFascicleBindButton.getLayoutParams().width = buttonWidthOne;
				}

			}
		} else if (buttoncount == 3) {
			if (buttontype.equals("buttonTypeIsCatalog")) {
				// Three buttons fit only at this narrower width; the second and third get the same
				// left margin so that they sit apart.
				int buttonWidthThreer = (int) getResources().getDimension(
						R.dimen.bookabstract_operation_buttonthree_width);
				if (catalogButton.getVisibility() == View.VISIBLE) {
					catalogButton.getLayoutParams().width = buttonWidthThreer;
				}
				if (catalogPrepayButton.getVisibility() == View.VISIBLE) {

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) catalogPrepayButton
							.getLayoutParams();
					layoutParams.setMargins(buttonTwoMarginLeft, 0, 0, 0);
					catalogPrepayButton.setLayoutParams(layoutParams);

					catalogPrepayButton.getLayoutParams().width = buttonWidthThreer;
				}
				if (catalogBindButton.getVisibility() == View.VISIBLE) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) catalogBindButton
							.getLayoutParams();
					layoutParams.setMargins(buttonTwoMarginLeft, 0, 0, 0);
					catalogBindButton.setLayoutParams(layoutParams);

					catalogBindButton.getLayoutParams().width = buttonWidthThreer;
				}
			}
		}

	}

	/** 供监听器调用：打开绑定支付号码页面 */
	static void startBindPaymentNumber(ChapterProductInfo info) {
		// The CONTINUE_SHARE_TAG extra names this screen for the binding page. Its result comes
		// back to onActivityResult with request code 0.
		Intent intent = new Intent(info.context, BindPaymentNumber.class);
		intent.putExtra("CONTINUE_SHARE_TAG", "chapterProductInfoActivity");
		info.startActivityForResultFromSuper(intent, 0);
	}

	/**
	 * 把部分内容的响应结果交给漫画或杂志阅读页
	 */
	private void dispatchToReader(String status, int request, Bundle data) {
		// Only comic ("2") and magazine ("3") readers receive comic-path replies; for any other
		// content type the reply is only used to set the result.
		if (contentType.equalsIgnoreCase("2")) {
			if (ComicReader.getInstance() != null)
				ComicReader.getInstance().handleResultPartContent(status, request, data,
						null);
		} else if (contentType.equalsIgnoreCase("3")) {
			if (MagazineReader.getInstance() != null)
				MagazineReader.getInstance().handleResultPartContent(
						status, request, data, null);
		}
	}

	/**
	 * 把订购结果交给对应的阅读页并关闭本页
	 */
	private void returnResult(String status, int request, Object object) {
		// Result 2, with the price intent when one exists, is set before dispatch so the caller
		// sees it even when no reader instance is open. Type "1" is tested on its own, then the
		// chain handles 2–5. The page finishes in every case.
		setResult(2, resultIntent);
		if (contentType.equalsIgnoreCase("1")) {
			if (BookReader.getInstance() != null)
				BookReader.getInstance().onPresenterResult(status, request,
						object);
		}

		if (contentType.equalsIgnoreCase("2")) {
			if (ComicReader.getInstance() != null)
				ComicReader.getInstance().handleResult(status, request,
						(ResponseTree) object);
		} else if (contentType.equalsIgnoreCase("3")) {
			if (MagazineReader.getInstance() != null) {
				MagazineReader.getInstance().handleResult(status, request,
						(ResponseTree) object);
			}
		} else if (contentType.equalsIgnoreCase("4")) {
			// Download content goes to DownloadContentController as a Message. arg1 is
			// requestType, arg2 is the parsed status, what is the reply type, and the data carries
			// the response tree under "doc".
			Message msg = new Message();
			msg.arg1 = requestType;
			// status is parsed as a decimal integer; a null or non-numeric status is forwarded as
			// -1.
			int tempStatus = UrlChecker.parseInt(status, -1);
			msg.arg2 = tempStatus;
			msg.what = request;
			Bundle data = new Bundle();
			// For download type "5" the parsed chapter info is flattened as description, "||",
			// then name, author, category, logo and type joined by commas. For example D, N, A, C,
			// L, T gives "D||N,A,C,L,T". Any null part is appended as "null".
			if (downloadType != null && downloadType.equals("5")) {
				ChapterInfoParser.getInstance();
				ChapterInfo mConentInfo = ChapterInfoParser.parse((ResponseTree) object);
				if (mConentInfo != null) {
					String contentname = mConentInfo.getContentName();
					String authorname = mConentInfo.getAuthorName();
					String typename = mConentInfo.getTypeName();
					String desc = mConentInfo.getDescription();
					StringBuilder bookInfo = new StringBuilder(String.valueOf(desc));
					bookInfo.append("||");
					bookInfo.append(contentname);
					bookInfo.append(",");
					bookInfo.append(authorname);
					bookInfo.append(",");
					bookInfo.append(mConentInfo.getCategory());
					bookInfo.append(",");
					bookInfo.append(mConentInfo.getLogoUrl());
					bookInfo.append(",");
					bookInfo.append(typename);

					data.putString("description", bookInfo.toString());
				}
			}
			data.putSerializable("doc", (ResponseTree) object);
			msg.setData(data);
			DownloadContentController.getInstance(ChannelConfig.getContext()).getHandler().sendMessage(msg);
		} else if (contentType.equalsIgnoreCase("5")) {
			// The listening-book screen is preferred; ChapterController gets the result only when
			// that screen is not open.
			if (ListeningBookActivity.getInstance() != null) {
				ListeningBookActivity.getInstance().handleResult(status, request, object);
			} else if (ChapterController.getInstance() != null) {
				ChapterController.getInstance().onSubscribeResult(status, request, object);
			}
		}
		this.finish();
	}

	/** 供监听器调用：显示网络断开对话框 */
	static void showDisconnectDialogFor(ChapterProductInfo info, String requestTag) {
		info.showDisconnectDialog(requestTag);
	}

	private void changeBackgroundForTheme() {
		// Colours come from ThemeResources, which is why onResume can call this again to follow a
		// night-mode change.
		scrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		contentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
	}

	/**
	 * 设置产品购买模块主题色
	 */
	private void changeProductForTheme() {
		// Colours the views held in the product row fields, so it must run after
		// showContentInterface has inflated that row.
		rateText.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		productButton.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		productButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		productBindButton.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		productBindButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		productLine.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.subscribe_line));
	}

	/**
	 * 设置目录购买模块主题色
	 */
	private void changeCatalogForTheme() {
		catalogText.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		catalogButton.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		catalogButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		catalogPrepayButton.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		catalogPrepayButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		catalogBindButton.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		catalogBindButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		catalogLine.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.subscribe_line));
	}

	/** 供监听器调用：记录批量下载等待处理 */
	static void setDownloadPending(ChapterProductInfo info) {
		// Called by BatchDownloadClickListener just before batchSubscribe.
		info.pendingAction = 2;
	}

	/**
	 * 设置章节产品购买模块主题色
	 */
	private void changeChapterProductForTheme() {
		// Acts only on the row in ct, the one most recently built.
		ct.getTitleView().setTextColor(
				ThemeResources.getColor(R.color.Unite_Black_Text));
		ct.getButton().setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		ct.getButton().setBackgroundDrawable(
				ThemeResources.getDrawable(R.drawable.button_background));
	}

	/**
	 * 设置卷册购买模块主题色
	 */
	private void changeFascicleForTheme() {
		fascicleText.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		fascicleButton.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		fascicleButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		fascicleLine.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.subscribe_line));
	}

	/**
	 * 设置批量下载模块主题色
	 */
	private void changeBatchFascicleForTheme() {
		batchFascicleText.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		batchFascicleButton.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		batchFascicleButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		batchFascicleBindButton.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
		batchFascicleBindButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		batchFascicleLine.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.subscribe_line));
	}

	private void changeChapterInfoTextForTheme() {
		// The chapter-info view is built last in showContentInterface, so this is valid only after
		// that method has run with an offer.
		chapterInfoText.setTextColor(ThemeResources
				.getColor(R.color.Unite_Black_Text));
	}

	private void showContentInterface() {
		// Rebuilds the whole page from productInfo. removeAllViews keeps repeated calls from
		// stacking rows: onCreate calls it, then replies 12, 77 and 94 call it again. Each section
		// reinflates subscribe_rate and reassigns its view fields, so the theme methods reach the
		// current views. A null offer leaves only the themed background.
		contentLayout.removeAllViews();
		changeBackgroundForTheme();
		if (productInfo == null)
			return;
		// 产品信息
		if (productInfo.getProductId() != null && productInfo.getProductDesc() != null) {
			// 设置Button数量
			int buttonCount = 0;
			// The product row appears only when the offer has both a product id and a description.
			View inflView = inflater.inflate(R.layout.subscribe_rate, null);
			rateText = (TextView) inflView.findViewById(R.id.text);
			String name = productInfo.getProductName();
			productName = name;
			// A non-blank name goes on the first line with the description below. For example "Vol
			// 1" and "2 coins" give "Vol 1\n2 coins". A blank or null name shows the description
			// alone.
			if (name != null && !name.trim().equals("")) {
				StringBuilder desc = new StringBuilder(String.valueOf(name));
				desc.append("\n");
				desc.append(productInfo.getProductDesc());
				rateText.setText(desc.toString());
			} else {
				rateText.setText(productInfo.getProductDesc());
			}
			productLine = (LinearLayout) inflView
					.findViewById(R.id.subscribe_rate_line);
			productButton = (Button) inflView.findViewById(R.id.button);
			productButton.setFocusable(false);
			if (productInfo.getProductButtonText() != null) {
				productButton.setText(productInfo.getProductButtonText());
			} else {
				productButton.setText(getString(R.string.boutique_reserve_confirm));
			}

			// The count starts from the layout's default visibility; this row never hides the buy
			// button itself.
			if (productButton.getVisibility() == View.VISIBLE) {
				buttonCount = 1;
			}
			productButton.setOnClickListener(buyClickListener);

			productBindButton = (Button) inflView
					.findViewById(R.id.button_bind);
			productBindButton.setFocusable(false);
			// A bind flag of 1 reveals the bind button; any other value leaves the layout's
			// default visibility.
			if (productInfo.getProductBindFlag() == 1) {
				productBindButton.setText(getString(R.string.bind_button));
				productBindButton.setVisibility(View.VISIBLE);
			}

			// 判断显示bindButton
			if (productBindButton.getVisibility() == View.VISIBLE) {
				buttonCount++;
			}
			productBindButton.setOnClickListener(bindClickListener);

			// 设置Button宽度
			setButtonWidth("buttonTypeIsProduct", buttonCount);

			changeProductForTheme();
			contentLayout.addView(inflView);
		}

		// 目录信息
		if (productInfo.getCatalogName() != null && productInfo.getCatalogDesc() != null) {
			// 设置Button数量
			int buttonCount = 0;
			// The catalog row needs both name and description, but only the description is
			// displayed.
			View inflView = inflater.inflate(R.layout.subscribe_rate, null);
			catalogText = (TextView) inflView.findViewById(R.id.text);
			catalogText.setVisibility(View.VISIBLE);
			catalogText.setText(productInfo.getCatalogDesc());
			catalogLine = (LinearLayout) inflView
					.findViewById(R.id.subscribe_rate_line);
			catalogButton = (Button) inflView.findViewById(R.id.button);
			catalogButton.setFocusable(false);
			if (productInfo.getCatalogButtonText() == null) {
				catalogButton.setText(getString(R.string.boutique_reserve_confirm));
			} else {
				catalogButton.setText(productInfo.getCatalogButtonText());
			}

			catalogButton.setOnClickListener(catalogClickListener);
			// With recommend type 1 and prepay type "2" the buy button is hidden; any recommend
			// type other than 0 or 1 also hides it. For example type 1 with prepay "2" shows only
			// the prepay button, if it has text.
			if (productInfo.getCatalogRecommendType() == 1
					&& productInfo.getPrepayType() != null
					&& productInfo.getPrepayType().equals("2")) {
				catalogButton.setVisibility(View.GONE);
			} else {
				catalogButton.setVisibility(View.VISIBLE);
			}
			if (productInfo.getCatalogRecommendType() != 0
					&& productInfo.getCatalogRecommendType() != 1) {
				catalogButton.setVisibility(View.GONE);
			}
			if (catalogButton.getVisibility() == View.VISIBLE) {
				buttonCount = 1;
			}
			catalogPrepayButton = (Button) inflView
					.findViewById(R.id.button_prepay);
			catalogPrepayButton.setFocusable(false);
			catalogPrepayButton.setOnClickListener(prepayClickListener);
			// Prepay is hidden for recommend type 1 with prepay "1". It is shown when the prepay
			// type is present, not "0", and has button text. Otherwise the layout default stands.
			if (productInfo.getCatalogRecommendType() == 1
					&& productInfo.getPrepayType() != null
					&& productInfo.getPrepayType().equals("1")) {
				catalogPrepayButton.setVisibility(View.GONE);
			} else if (productInfo.getPrepayType() != null
					&& !productInfo.getPrepayType().equals("0")
					&& productInfo.getPrepayButtonText() != null) {
				catalogPrepayButton.setText(productInfo.getPrepayButtonText());
				catalogPrepayButton.setVisibility(View.VISIBLE);
			}
			if (catalogPrepayButton.getVisibility() == View.VISIBLE) {
				buttonCount++;
			}

			catalogBindButton = (Button) inflView
					.findViewById(R.id.button_bind);
			catalogBindButton.setFocusable(false);
			if (productInfo.getCatalogBindFlag() == 1) {
				catalogBindButton.setText(getString(R.string.bind_button));
				catalogBindButton.setVisibility(View.VISIBLE);
			}

			// 判断显示bindButton
			if (catalogBindButton.getVisibility() == View.VISIBLE) {
				buttonCount++;
			}
			catalogBindButton.setOnClickListener(bindClickListener);

			// 设置Button宽度
			setButtonWidth("buttonTypeIsCatalog", buttonCount);

			changeCatalogForTheme();
			contentLayout.addView(inflView);
		}

		// 显示明细产品列表
		if (productInfo.getChapterProducts() != null) {
			// Each chapter product becomes its own row. The row buys by the product's code,
			// falling back to the offer's product id when that code is null.
			ArrayList chapterProducts = productInfo.getChapterProducts();
			for (int i = 0; i < chapterProducts.size(); i++) {
				ct = new ChapterProductRow(
						ChapterProductInfo.this, contentId,
						catalogId, chapterId,
						productInfo.getProductId(),
						((ChapterProduct) chapterProducts.get(i)).description,
						((ChapterProduct) chapterProducts.get(i)).code,
						requestType, bookIdValue,
						this.chapters);
				changeChapterProductForTheme();
				contentLayout.addView(ct.getView());
			}
		}

		// Set when a volume row is added; it gives the chapter-info text below an extra top
		// margin.
		boolean showFascicle = false;
		// 显示卷册信息
		if (productInfo.getFascicleId() != null
				&& productInfo.getFascicleName() != null
				&& productInfo.getFascicleDesc() != null) {
			// Needs the volume id, name and description, although only the description is
			// displayed.
			View inflView = inflater.inflate(R.layout.subscribe_rate, null);
			fascicleText = (TextView) inflView.findViewById(R.id.text);
			fascicleText.setVisibility(View.VISIBLE);
			fascicleText.setText(productInfo.getFascicleDesc());
			fascicleLine = (LinearLayout) inflView
					.findViewById(R.id.subscribe_rate_line);
			fascicleButton = (Button) inflView.findViewById(R.id.button);
			fascicleButton.setFocusable(false);
			if (productInfo.getFascicleButtonText() != null) {
				fascicleButton.setText(productInfo.getFascicleButtonText());
			} else {
				fascicleButton.setText(getString(R.string.boutique_reserve_confirm));
			}

			// 设置Button数量
			int buttonCount = fascicleButton.getVisibility() == View.VISIBLE ? 1 : 0;
			fascicleButton.setOnClickListener(fascicleClickListener);

			// 设置Button宽度
			setButtonWidth("buttonTypeIsFascicle", buttonCount);

			changeFascicleForTheme();
			contentLayout.addView(inflView);
			showFascicle = true;
		}

		// 产品批量下载
		if (productInfo.batchDownloadInfo != null) {
			// 设置Button数量
			int buttonCount = 0;
			View inflView = inflater.inflate(R.layout.subscribe_rate, null);
			batchFascicleText = (TextView) inflView.findViewById(R.id.text);
			// Batch type 0 labels the button as batch download and 1 as charge immediately; any
			// other type keeps the layout's label.
			batchFascicleText.setText(productInfo.batchDownloadInfo);
			batchFascicleLine = (LinearLayout) inflView
					.findViewById(R.id.subscribe_rate_line);
			batchFascicleButton = (Button) inflView.findViewById(R.id.button);
			if (productInfo.getBatchDownloadType() == 0) {
				batchFascicleButton
						.setText(R.string.chapter_product_info_batch_download);
			} else if (productInfo.getBatchDownloadType() == 1) {
				batchFascicleButton.setText(R.string.charge_immediately);
			}

			if (batchFascicleButton.getVisibility() == View.VISIBLE) {
				buttonCount = 1;
			}
			batchFascicleButton.setOnClickListener(batchDownloadClickListener);
			batchFascicleBindButton = (Button) inflView
					.findViewById(R.id.button_bind);
			batchFascicleBindButton.setFocusable(false);
			if (productInfo.getBatchBindFlag() == 1) {
				batchFascicleBindButton.setText(getString(R.string.bind_button));
				batchFascicleBindButton.setVisibility(View.VISIBLE);
			}

			// 判断显示bindButton
			if (batchFascicleBindButton.getVisibility() == View.VISIBLE) {
				buttonCount++;
			}
			batchFascicleBindButton.setOnClickListener(bindClickListener);

			// 设置Button宽度
			setButtonWidth("buttonTypeIsBatchFascicle", buttonCount);

			changeBatchFascicleForTheme();
			contentLayout.addView(inflView);
		}

		// The chapter-info view is appended even when the offer has no chapter text; it is hidden
		// then, so the layout stays the same.
		View inflView = inflater.inflate(R.layout.text_chapter_product_info, null);
		chapterInfoText = (TextView) inflView.findViewById(R.id.text_chapter_info);
		if (showFascicle) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chapterInfoText.getLayoutParams();
			layoutParams.topMargin = (int) getResources().getDimension(R.dimen.subscribe_margin);
			chapterInfoText.setLayoutParams(layoutParams);
		}
		if (productInfo.getChapterInfo() != null) {
			chapterInfoText.setText(productInfo.getChapterInfo());
		} else {
			chapterInfoText.setVisibility(View.GONE);
		}

		changeChapterInfoTextForTheme();
		contentLayout.addView(inflView);
	}

	/**
	 * 阅读进行自动订购
	 */
	final void doAutoSubscribe() {
		// Reached after login through SubscribeLoginCallback, or through resendLastRequest for
		// reply types 9 and 10. Pay type 0 sends a subscription chosen by contentType, and pay
		// type 1 opens the billing page. Any other pay type sends no request. The repeated show
		// calls are harmless because each checks isShowing.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		if (productInfo.getPayType() == 0) {
			if (contentType.equalsIgnoreCase("1")) {
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
				// 章节推荐
				if (requestType == 3) {
					// Recommended chapters are bought as a list through chapterPresenter, using
					// the productId field rather than the offer's.
					Bundle data = new Bundle();
					data.putString("bookId", bookIdValue);
					data.putString("productId", productId);
					data.putSerializable("chapterId", chapters);
					chapterPresenter.sendRequest(data);
				} else {
					Bundle data = new Bundle();
					data.putString("fetchRemaining", fetchRemaining);
					data.putString("productId", productInfo.getProductId());
					data.putString("contentId", contentId);
					// A chapter id of "-1" is sent when no chapter is known and the charge mode is
					// "2" or "3". For example null with mode "3" sends "-1", while null with mode
					// "1" sends null.
					if (chapterId == null && chargeMode != null && (chargeMode.equalsIgnoreCase("2") || chargeMode.equalsIgnoreCase("3"))) {
						data.putString("chapterId", "-1");
					} else {
						data.putString("chapterId", chapterId);
					}
					data.putString("fascicleId", null);
					data.putString("catalogId", catalogId);
					data.putInt("pageOrder", pageOrder);
					// bookSubscriber serves both book and listening purchases, so linkType is set
					// before each send.
					bookSubscriber.linkType = YDConfig.BOOK_READER;
					bookSubscriber.sendRequest(data);
				}

				// Flags the book reader that a subscription is in flight.
				if (BookReader.getInstance() != null)
					BookReader.getInstance().subscribeRequested = true;
			}

			if (contentType.equalsIgnoreCase("2")) {
				// Comics use the comic subscription when the request is not 2 and the charge mode
				// is null or "2". Parameters becomes the first chapter number alone and version is
				// cleared; for example a first chapter of 12 sends "12". Otherwise the offer's
				// product is bought through buyPresenter with no volume.
				if (request != 2 && (chargeMode == null || chargeMode.equalsIgnoreCase("2"))) {
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}
					parameters = String.valueOf(firstChapterNum);
					version = null;
					sendComicSubscribeRequest();
				} else {
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}
					productId = productInfo.getProductId();
					fascicleId = null;
					sendSubscribeContentRequest();
				}
				// Marks the open comic view as needing subscription and forces a redraw.
				if (ComicReader.getInstance() != null && ComicReader.getInstance().comicView != null) {
					ComicReader.getInstance().comicView.needSubscribe = true;
					ComicReader.getInstance().comicView.invalidate();
				}
			} else if (contentType.equalsIgnoreCase("3")) {
				// Magazines with request 2 are bought through buyPresenter with the channel
				// version. Others use the comic subscription with chapter "-1". catalogId is
				// cleared in both branches, and the cleared field stays for later requests.
				if (request == 2) {
					Logger.error("trace_6", "sendSubscribeContentForMagzineReader");
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}
					version = ChannelConfig.version;
					catalogId = null;
					sendSubscribeContentForMagzineReader();
				} else {
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}
					chapterId = "-1";
					version = ChannelConfig.version;
					catalogId = null;
					sendComicSubscribeRequest();
				}
			} else if (contentType.equalsIgnoreCase("4")) {
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
				// 包月或本书付费且没有章节号时，章节号取-1
				if (chapterId == null && chargeMode != null && (chargeMode.equalsIgnoreCase("2") || chargeMode.equalsIgnoreCase("3"))) {
					// productId is taken from the offer in both branches, but only the second
					// clears fascicleId.
					productId = productInfo.getProductId();
					chapterId = "-1";
				} else {
					productId = productInfo.getProductId();
					fascicleId = null;
				}
				if (this.downloadType != null && this.downloadType.equals("5")) {
					sendRequestForOperation();
				} else {
					sendSubscribeContentRequest();
				}
			} else if (contentType.equalsIgnoreCase("5")) {
				Logger.info("ChapterProductInfo", "subscribe listening book");
				sendRequestForOperation();
			}
		} else if (productInfo.getPayType() == 1) {
			// The billing page's result comes back through onActivityResult, which fetches the
			// offer again when payment succeeds.
			pendingAction = 1;
			showBillingPage();
		}
	}

	/**
	 * 发送杂志内容订阅请求
	 */
	private void sendSubscribeContentForMagzineReader() {
		// 章节推荐
		if (requestType == 3) {
			// The non-recommendation branch always sends chapter "-1" with the version and
			// catalogId prepared by doAutoSubscribe. The header map carries the number from
			// LoginManager.
			Bundle data = new Bundle();
			data.putString("bookId", bookIdValue);
			data.putString("productId", productId);
			data.putSerializable("chapterId", chapters);
			chapterPresenter.sendRequest(data);
		} else {

			Bundle data = new Bundle();
			data.putString("productId", productInfo.getProductId());
			data.putString("contentId", contentId);
			data.putString("chapterId", "-1");
			data.putString("version", version);
			data.putString("catalogId", catalogId);
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
			data.putSerializable("hesders", header);
			buyPresenter.sendRequest(data);
		}
	}

	/**
	 * 发送听书订阅请求
	 */
	private void sendRequestForOperation() {
		// Sends the same bundle as the book path but with the LISTENING_BOOK link type. chapterId
		// is passed as it stands, even when null.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		if (requestType == 3) {
			Bundle data = new Bundle();
			data.putString("bookId", bookIdValue);
			data.putString("productId", productId);
			data.putSerializable("chapterId", chapters);
			chapterPresenter.sendRequest(data);
		} else {
			Bundle data = new Bundle();
			data.putString("fetchRemaining", fetchRemaining);
			data.putString("productId", productInfo.getProductId());
			data.putString("contentId", contentId);
			data.putString("chapterId", chapterId);
			data.putString("fascicleId", null);
			data.putString("catalogId", catalogId);
			data.putInt("pageOrder", pageOrder);
			bookSubscriber.linkType = YDConfig.LISTENING_BOOK;
			bookSubscriber.sendRequest(data);
		}
	}

	/**
	 * 发送漫画内容订阅请求
	 */
	private void sendComicSubscribeRequest() {
		// Comic requests add the static cartoonVersion alongside the version field, which
		// doAutoSubscribe sets before calling.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		// 章节推荐
		if (requestType == 3) {
			Bundle data = new Bundle();
			data.putString("bookId", bookIdValue);
			data.putString("productId", productId);
			data.putSerializable("chapterId", chapters);
			chapterPresenter.sendRequest(data);
		} else {
			Bundle data = new Bundle();
			data.putString("productId", productInfo.getProductId());
			data.putString("contentId", contentId);
			data.putString("chapterId", chapterId);
			data.putString("parameters", parameters);
			data.putString("version", version);
			data.putString("versionCartoon", cartoonVersion);
			data.putString("catalogId", catalogId);
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
			data.putSerializable("hesders", header);
			comicSubscriber.sendRequest(data);
		}
	}

	/**
	 * 查询批量订购产品下载订单信息
	 */
	final void batchSubscribe() {
		// Batch type 0 sets result 2 first, then asks for the download order through
		// downloadPresenter. Type 1 opens the billing page. Other types send nothing.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		if (productInfo.getBatchDownloadType() == 0) {
			setResult(2, resultIntent);
			if (requestType == 3) {
				Bundle data = new Bundle();
				data.putString("bookId", bookIdValue);
				data.putString("productId", productId);
				data.putSerializable("chapterId", chapters);
				chapterPresenter.sendRequest(data);
			} else {
				Bundle data = new Bundle();
				data.putString("contentId", contentId);
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
				data.putSerializable("hesders", header);
				downloadPresenter.sendRequest(data);
			}
		} else if (productInfo.getBatchDownloadType() == 1) {
			showBillingPage();
		}
	}

	/**
	 * 余额不足时提示去充值
	 */
	private void showBalanceNotEnoughDialog() {
		// When the screen is hosted in a parent activity, the dialog is attached to that parent.
		// Both buttons dismiss it, and only the positive one leads to payment.
		ConfirmDialog mDialog = new ConfirmDialog((getParent() != null ? getParent() : this), 2);
		mDialog.setMessage(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay)
				.setPositiveButton(R.string.subscribe_Content_booktoken_not_enough_immediately_to_pay,
						new PayConfirmListener(this, mDialog))
				.setNegativeButton(R.string.boutique_reserve_cancel, new PayCancelListener(this, mDialog));
		mDialog.show();
	}

	private void sendDownloadContentRequest() {
		// A fresh DownloadData holds only the content id, and a clone of it is what goes into the
		// request bundle.
		downloadData = new DownloadData();
		downloadData.contentId = contentId;
		Bundle data = new Bundle();
		DownloadData dataCopy;
		try {
			dataCopy = (DownloadData) downloadData.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			dataCopy = null;
		}
		data.putString("contentId", dataCopy.contentId);
		data.putSerializable("downloadData", dataCopy);
		downloadTaskPresenter.sendRequest(data);
	}

	private void sendRecommendChapterRequest() {
		// The reply arrives as type 94, and onSubscribeResult shows its offer when the status is
		// 2016.
		Bundle data = new Bundle();
		data.putString("bookId", bookIdValue);
		data.putSerializable("chapterId", chapters);
		listeningPresenter.sendRequest(data);
	}

	/** 打开计费页面 BSView */
	final void showBillingPage() {
		// The extras set the payment link type, source and fee the billing page reads. Its result
		// arrives in onActivityResult with request code 0.
		Intent intent = new Intent(this, BSView.class);
		intent.putExtra("PAYMENT_LINK_TYPE", 4);
		intent.putExtra("CONTINUE_SHARE_TAG", "chapterProductInfoActivity");
		intent.putExtra("CHARGE_FSRC", 1);
		intent.putExtra("CHARGE_FEE", 5);
		startActivityForResult(intent, 0);
	}

	/**
	 * 处理网络请求
	 */
	public final void handleResponse(String status, int request2, Bundle data) {
		// Handles comic subscription replies. Retry statuses are intercepted until retryCount
		// exceeds 5. After that the counter resets and the reply falls through, so a run of
		// failures cannot loop for ever.
		if (retryCount > 5) {
			retryCount = 0;
		} else {
			if ("9002".equals(status) || "9003".equals(status)
					|| "7071".equals(status)) {
				lastRequestType = request2;
				showErrorDialog(UrlChecker.parseInt(status, -1));
				return;
			} else if ("9004".equals(status)) {
				lastRequestType = request2;
				resendLastRequest();
				return;
			}
		}
		retryCount = 0;
		lastRequestType = 0;
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Status 2049 only shows a toast; the page stays open and failCount is left unchanged.
		if ("2049".equals(status)) {
			Toast.makeText(context,
					context.getString(R.string.server_response_2049),
					Toast.LENGTH_LONG).show();
		} else {
			// The post-increment keeps the earlier count. On the first reply (0) a success ("0" or
			// "2017") is dispatched and the page stays open. Once a reply has been counted, a
			// success also closes it. Failures are dispatched and close the page either way. A
			// null bundle only raises the count.
			int previousFailCount = failCount++;
			if (data != null) {
				if (status != null && status.equalsIgnoreCase("2053")) {
					// Status 2053 means the balance is too low; result 3 is set before asking
					// whether to top up.
					setResult(3);
					showBalanceNotEnoughDialog();
				} else {
					setResult(2, resultIntent);
					if ("0".equalsIgnoreCase(status) || "2017".equalsIgnoreCase(status)) {
						if (previousFailCount <= 0) {
							dispatchToReader(status, request2, data);
						} else {
							dispatchToReader(status, request2, data);
							ChapterProductInfo.this.finish();
						}
					} else {
						dispatchToReader(status, request2, data);
						ChapterProductInfo.this.finish();
					}
				}
			}
		}
	}

	/**
	 * Handles replies from every presenter except comicSubscriber. It returns false only when
	 * reply 12, 77 or 94 arrives without a status. Status 9009 logs in again with
	 * tokenLoginCallback, which then fetches the offer again.
	 */
	public final boolean onSubscribeResult(String status, int request2,
			Object data) {
		boolean result = true;
		Logger.debug("ChapterProductInfo", "request = " + request2
				+ ",status = " + status);
		if (retryCount > 5) {
			retryCount = 0;
		} else {
			if ("9002".equals(status) || "9003".equals(status)
					|| "7071".equals(status)) {
				lastRequestType = request2;
				showErrorDialog(UrlChecker.parseInt(status, -1));
				return result;
			} else if ("9004".equals(status)) {
				lastRequestType = request2;
				resendLastRequest();
				return result;
			} else if ("9009".equals(status)) {
				// 弹出重新登录页面
				LoginHelper.login(this, tokenLoginCallback);
				return result;
			}
		}
		retryCount = 0;
		lastRequestType = 0;
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if ("2049".equals(status)) {
			Toast.makeText(context,
					context.getString(R.string.server_response_2049),
					Toast.LENGTH_LONG).show();
		} else {
			// Types 8, 9, 11, 82 and 95 are purchase results, handed to the reader through
			// returnResult, which closes the page. Type 12 carries the offer itself, and 77 and 94
			// carry offers for download and recommended chapters. Other types are ignored.
			switch (request2) {
			case 8:
			case 9:
			case 11:
			case 82:
			case 95:
				if (status != null && status.equalsIgnoreCase("2053")) {
					setResult(3);
					showBalanceNotEnoughDialog();
				} else {
					returnResult(status, request2, data);
				}
				break;
			case 12: {
				// A missing status shows the default error and closes the page with result 3.
				if (status == null) {
					new ErrorDialog(ChapterProductInfo.this).showDefaultError();
					ChapterProductInfo.this.setResult(3);
					ChapterProductInfo.this.finish();
					result = false;
					break;
				}
				// Reached only once retryCount has passed 5, because the earlier check handles
				// 9009 otherwise.
				if ("9009".equals(status)) {
					LoginHelper.login(this, tokenLoginCallback);
					break;
				}

				// "-1" and "-2" are mapped to messages by ErrorMessages, and the page closes with
				// result 3.
				if (status.equals("-1") || status.equals("-2")) {
					Toast.makeText(ChapterProductInfo.this,
							ErrorMessages.getMessage(status),
							Toast.LENGTH_SHORT).show();
					ChapterProductInfo.this.setResult(3);
					ChapterProductInfo.this.finish();
				} else {
					if (status.equalsIgnoreCase("0")) {
						try {
							// The payload is cast to an offer. A failed cast is printed and leaves
							// the page as it was, while success redraws the rows and clears
							// failCount.
							productInfo = (ChapterProductInfoData) data;
							showContentInterface();
							failCount = 0;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// 显示错误提示 status为接口结果code
						String errorHit = ErrorMessages.getMessage(status);
						// The toast appears only when ErrorMessages has real text, not blank and
						// not the literal "null"; the page closes with result 3 either way.
						if (errorHit != null && !"".equals(errorHit.trim())
								&& !"null".equalsIgnoreCase(errorHit))
							Toast.makeText(ChapterProductInfo.this, errorHit,
									Toast.LENGTH_SHORT).show();
						ChapterProductInfo.this.setResult(3);
						ChapterProductInfo.this.finish();
					}
				}
			}
				break;
			case 77:
			case 94: {
				if (status == null) {
					new ErrorDialog(ChapterProductInfo.this).showDefaultError();
					ChapterProductInfo.this.setResult(3);
					ChapterProductInfo.this.finish();
					result = false;
				} else if (status.equalsIgnoreCase("2016")) {
					try {
						productInfo = (ChapterProductInfoData) data;
						showContentInterface();
						failCount = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String errorHit = ErrorMessages.getMessage(status);
					if (errorHit != null && !"".equals(errorHit.trim())
							&& !"null".equalsIgnoreCase(errorHit))
						Toast.makeText(ChapterProductInfo.this, errorHit,
								Toast.LENGTH_SHORT).show();
					ChapterProductInfo.this.setResult(3);
					ChapterProductInfo.this.finish();
				}
			}
				break;
			default:
				break;
			}
		}
		return result;
	}

	public final void sendPromotionRequest() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}

		Bundle data = new Bundle();
		// catalogId may already have been replaced by CatalogClickListener with the offer's
		// catalog id.
		data.putString("catalogId", catalogId);
		data.putString("promotionType", promotionType);
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
		data.putSerializable("hesders", header);
		promotionPresenter.sendRequest(data);
	}

	/**
	 * 发送内容订阅请求
	 */
	public final void sendSubscribeContentRequest() {
		// Sends the productId field, not the offer's; the volume button or doAutoSubscribe sets it
		// first. A non-empty fascicleId takes priority and sends a null chapter. Otherwise the
		// chapter id is sent, or "-1" when null. An empty fascicleId counts as no volume.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		Logger.error("trace_6", "sendSubscribeContentRequest");
		// 章节推荐
		if (requestType == 3) {
			Bundle data = new Bundle();
			data.putString("bookId", bookIdValue);
			data.putString("productId", productId);
			data.putSerializable("chapterId", chapters);
			chapterPresenter.sendRequest(data);
		} else {
			Bundle data = new Bundle();
			data.putString("productId", productId);
			data.putString("contentId", contentId);
			if (fascicleId != null && fascicleId.length() != 0) {
				data.putString("chapterId", null);
				data.putString("fascicleId", fascicleId);
			} else if (chapterId != null) {
				data.putString("chapterId", chapterId);
			} else {
				data.putString("chapterId", "-1");
			}
			data.putString("catalogId", catalogId);
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
			data.putSerializable("hesders", header);
			Logger.error("trace_6", "sendSubscribeContentRequest");
			buyPresenter.sendRequest(data);
		}
	}

	public final void sendChargeRequest() {
		// resendLastRequest pairs reply type 12 with this call, and a type-12 reply with status 0
		// displays the returned offer. The chapter id gets the same "-1" substitution as the book
		// subscription.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		Bundle data = new Bundle();
		data.putString("contentId", contentId);
		if (chapterId == null && chargeMode != null && (chargeMode.equalsIgnoreCase("2") || chargeMode.equalsIgnoreCase("3"))) {
			data.putString("chapterId", "-1");
		} else {
			data.putString("chapterId", chapterId);
		}
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
		data.putSerializable("hesders", header);
		chargePresenter.sendRequest(data);
	}

	public final String getContentName() {
		// Reads the name from the current offer, not the contentName extra; it needs productInfo
		// to be set.
		return productInfo.getContentName();
	}

	/**
	 * 重新执行上次没有成功的请求
	 */
	public final void resendLastRequest() {
		// Maps the request type of the failed reply back to the call that produced it, using the
		// current field values. Types 9 and 10 both repeat doAutoSubscribe, and 0 or any unlisted
		// type does nothing.
		switch (lastRequestType) {
		case 8:
			sendSubscribeContentRequest();
			break;
		case 9:
		case 10:
			doAutoSubscribe();
			break;
		case 11:
			sendPromotionRequest();
			break;
		case 12:
			sendChargeRequest();
			break;
		case 77:
			sendDownloadContentRequest();
			break;
		case 82:
			batchSubscribe();
			break;
		case 94:
			sendRecommendChapterRequest();
			break;
		case 95:
			sendSubscribeContentForMagzineReader();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the closing slide after every finish, including those triggered by replies and
		// dialogs.
		overridePendingTransition(R.anim.out_anim_left_to_right,
				R.anim.out_anim_left_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Handles results from the billing and binding pages. Codes 1 and 3 mean nothing was paid,
		// so the result becomes 3. Codes 2, 5 and 12 fetch the offer again, choosing the call by
		// the REQUEST_TAG value. Code 13 is passed straight back to the caller.
		switch (resultCode) {
		case 1:
		case 3:
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			setResult(3);
			break;
		case 2:
		case 5:
		case 12: {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
			// Offline, the page toasts and finishes, then still reaches the disconnect dialog
			// below. Request 82 gets the batch-download tag and anything else the offer tag.
			if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
				Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				setResult(3);
				finish();
			}
			if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
				// Request 77 asks for the download content and 94 for recommended chapters; any
				// other request fetches the offer through sendChargeRequest.
				if (request == 77) {
					sendDownloadContentRequest();
					return;
				}
				if (request == 94) {
					sendRecommendChapterRequest();
					return;
				}
				sendChargeRequest();
				break;
			}
			if (request == 82) {
				showDisconnectDialog("requestIsBatchFascicleDownload");
				return;
			}
			showDisconnectDialog("requestIsGetContentProductInfo");
			break;
		}
		case 13:
			setResult(13);
			finish();
			break;
		default:
			break;
		}
		// The superclass sees every result, whether or not this method acted on it.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chapter_main_page);
		scrollView = (ScrollView) findViewById(R.id.book_main_page_scrollview);
		// 保存实例
		if (m_Instance != null && m_Instance != this) {
			m_Instance.finish();
			m_Instance = null;
		}
		context = this;
		m_Instance = this;

		// 默认返回上一个界面
		setResult(1);
		// mTitleTextView comes from CMActivity, which sets it up during its own onCreate.
		mTitleTextView.setText(getString(R.string.chapter_product_info_title));
		contentLayout = (LinearLayout) findViewById(R.id.book_main_page_layout);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 等待对话框
		progressDialog = new LoadingDialog(this, false);
		progressDialog.setMessage(getString(R.string.boutique_reserve_progress_info));
		progressDialog.setCancelable(true);

		Intent intent = getIntent();
		requestType = intent.getIntExtra("_type", -1);
		if (requestType == 3) {
			chapters = (ArrayList) intent
					.getSerializableExtra("_chapters");
			bookIdValue = intent.getStringExtra("bookId");
		}

		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		catalogId = intent.getStringExtra("CATALOG_ID_TAG");
		chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
		fetchRemaining = intent.getStringExtra("CHAPTER_FETCHREMAINING_TAG");
		contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
		nightMode = AppSettings.isNightMode();
		// In night mode both containers get a fixed colour until a theme call repaints them.
		if (AppSettings.isNightMode()) {
			scrollView.setBackgroundColor(-15658735);
			contentLayout.setBackgroundColor(-15658735);
		}
		// CONTENT_TYPE_TAG must be present, because contentType is dereferenced here and in every
		// dispatch method.
		if (contentType.equals("4")) {
			downloadType = intent.getStringExtra("downloadType");
		}
		bookName = intent.getStringExtra("BOOKNAME_TAG");
		// 请求类型
		request = intent.getIntExtra("REQUEST_TAG", -1);
		Logger.debug("ChapterProductInfo", "mRequest = " + request);
		// 请求参数
		parameters = intent.getStringExtra("REQUEST_PARAMETER_TAG");
		pageOrder = intent.getIntExtra("MORE_THAN_ONEPAGE", 0);
		Logger.info("BookReader", "4384....." + "mAutoSubsPageOrder="
				+ pageOrder);
		if (parameters == null) {
			StringBuilder mParamCandidate = new StringBuilder();
			mParamCandidate.append(String.valueOf(firstChapterNum));
			mParamCandidate.append(",");
			mParamCandidate.append("1");
			parameters = mParamCandidate.toString();
		}
		pageId = intent.getStringExtra("PAGE_ID_TAG");
		blockId = intent.getStringExtra("BLOCK_ID_TAG");
		chargeMode = intent.getStringExtra("CHARGEMODE");
		// 首章节号
		firstChapterNum = intent.getIntExtra("CHAPTER_FIRST_NUM_TAG",
				0);
		// The offer may come with the intent; when it is absent the page starts empty until a type
		// 12, 77 or 94 reply provides one.
		productInfo = (ChapterProductInfoData) intent
				.getSerializableExtra("CONTENT_PRODUCT_INFO");
		bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
		contentName = intent.getStringExtra("contentName");
		authorName = intent.getStringExtra("authorName");
		chapterName = intent.getStringExtra("chapterName");
		// Marks the page live so that both handlers start delivering replies.
		alive = 1;

		// A missing REQUEST_TAG finishes the page, but setup continues, so the presenters and rows
		// below are still built.
		if (-1 == request) {
			ChapterProductInfo.this.finish();
		}

		// Every presenter except comicSubscriber replies through activityHandler; each must exist
		// before any listener or resend can run.
		buyPresenter = new BuyPresenter(context, activityHandler);
		comicSubscriber = new ComicSubscribePresenter(context, responseHandler);
		bookSubscriber = new BookSubscribePresenter(context, activityHandler);
		promotionPresenter = new PromotionPresenter(context, activityHandler);
		chargePresenter = new ChargePresenter(context, activityHandler);
		downloadPresenter = new DownloadPresenter(context, activityHandler);
		chapterPresenter = new ChapterRequestPresenter(context, activityHandler);
		downloadTaskPresenter = new ContentInfoTask(context, activityHandler);
		listeningPresenter = new ChapterTask(context, activityHandler);
		// resultIntent stays null when no offer came with the intent, so result 2 is then set
		// without a price extra.
		if (productInfo != null) {
			resultIntent = new Intent();
			resultIntent.putExtra("PRODUCT_PRICE", productInfo.price);
		}
		// 显示
		showContentInterface();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing alive makes late presenter replies no-ops; the dialog is dismissed and dropped,
		// and every later use checks for null.
		alive = 0;
		pageId = null;
		blockId = null;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports result 1 (returned without buying); Menu is consumed so that it does
		// nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置主题
		if (nightMode != AppSettings.isNightMode()) {
			nightMode = AppSettings.isNightMode();
			changeBackgroundForTheme();
			if (productInfo != null) {
				if (productInfo.getProductId() != null && productInfo.getProductDesc() != null) {
					changeProductForTheme();
				}

				if (productInfo.getCatalogName() != null && productInfo.getCatalogDesc() != null) {
					changeCatalogForTheme();
				}
				if (productInfo.getChapterProducts() != null) {
					ArrayList chapterProducts = productInfo.getChapterProducts();
					for (int i = 0; i < chapterProducts.size(); i++) {
						changeChapterProductForTheme();
					}
				}

				if (productInfo.getFascicleId() != null
						&& productInfo.getFascicleName() != null
						&& productInfo.getFascicleDesc() != null) {
					changeFascicleForTheme();
				}

				if (productInfo.batchDownloadInfo != null) {
					changeBatchFascicleForTheme();
				}

				if (chapterInfoText != null) {
					changeChapterInfoTextForTheme();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Plays the opening slide each time the page becomes visible.
		overridePendingTransition(R.anim.in_anim_left_to_right,
				R.anim.in_anim_left_to_right);
	}

	private void startActivityForResultFromSuper(Intent intent, int requestCode) {
		// Lets the static bind helper start the binding page through the superclass call.
		super.startActivityForResult(intent, requestCode);
	}

	/** Opens the payment number binding page. */
	static final class BindClickListener implements View.OnClickListener {
		private final ChapterProductInfo info;

		BindClickListener(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// The bind page's result returns through onActivityResult like the billing page's.
			startBindPaymentNumber(info);
		}
	}

	/** The catalog row's bind button: the same binding page. */
	static final class CatalogBindClickListener implements View.OnClickListener {
		private final ChapterProductInfo info;

		CatalogBindClickListener(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			startBindPaymentNumber(info);
		}
	}

	/** Prepay: the billing page tops the account up. */
	static final class PrepayClickListener implements View.OnClickListener {
		private final ChapterProductInfo info;

		PrepayClickListener(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			info.showBillingPage();
		}
	}

	/** Buys the offered product, signed in. */
	static final class BuyClickListener implements View.OnClickListener {
		private final ChapterProductInfo info;

		BuyClickListener(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// Makes sure the user is signed in; subscribeLoginCallback then runs doAutoSubscribe.
			LoginHelper.runWithLogin(info, info.subscribeLoginCallback);
		}
	}

	/** Subscribes the catalog (monthly package) the offer names. */
	static final class CatalogClickListener implements View.OnClickListener {
		private final ChapterProductInfo info;

		CatalogClickListener(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// The offer's catalog id replaces the one from the intent only when the offer has one;
			// otherwise the intent's id is sent.
			if (info.productInfo.getCatalogId() != null) {
				info.catalogId = info.productInfo.getCatalogId();
			}
			info.sendPromotionRequest();
		}
	}

	/** Buys the volume the offer names. */
	static final class FascicleClickListener implements View.OnClickListener {
		private final ChapterProductInfo info;

		FascicleClickListener(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// These fields are read by sendSubscribeContentRequest. The volume id makes it send a
			// null chapter.
			info.fascicleId = info.productInfo.getFascicleId();
			info.productId = info.productInfo.getProductId();
			info.sendSubscribeContentRequest();
		}
	}

	/** Batch download: the order of the download is asked for (or the billing page opened). */
	static final class BatchDownloadClickListener implements View.OnClickListener {
		private final ChapterProductInfo info;

		BatchDownloadClickListener(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// pendingAction is set before the request so it is already 2 when a billing-page
			// result returns.
			setDownloadPending(info);
			info.batchSubscribe();
		}
	}

	/** Signed in for the buy button: the offered product is subscribed. */
	static final class SubscribeLoginCallback implements LoginCallback {
		private final ChapterProductInfo info;

		SubscribeLoginCallback(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void execute() {
			// Runs only after login succeeds, so every purchase from the buy button goes out
			// signed in.
			info.doAutoSubscribe();
		}
	}

	/** Signed in again after an error dialog: the failed request is sent again. */
	static final class RetryLoginCallback implements LoginCallback {
		private final ChapterProductInfo info;

		RetryLoginCallback(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void execute() {
			// Uses lastRequestType as the failed reply left it.
			info.resendLastRequest();
		}
	}

	/** Signed in after the session ran out (9009): the offer is asked for the account again. */
	static final class TokenLoginCallback implements LoginCallback {
		private final ChapterProductInfo info;

		TokenLoginCallback(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void execute() {
			// Fetching the offer again after login refreshes the page with the account's prices.
			info.sendChargeRequest();
		}
	}

	/** Replies of the purchase presenters: status, request type (what) and data. */
	static final class ActivityHandler extends Handler {
		private final ChapterProductInfo info;

		ActivityHandler(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void handleMessage(Message msg) {
			// Replies arriving after onDestroy are dropped here, so no view of a destroyed page is
			// touched.
			if (info.alive == 0) {
				return;
			}
			// The status is read from the bundle, the request type from what, and the payload from
			// obj.
			info.onSubscribeResult(msg.getData().getString("status"), msg.what, msg.obj);
		}
	}

	/** Replies of the comic subscription: handed on with their bundle. */
	static final class ComicResponseHandler extends Handler {
		private final ChapterProductInfo info;

		ComicResponseHandler(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void handleMessage(Message msg) {
			if (info.alive == 0) {
				return;
			}
			// Comic replies keep the whole bundle, which handleResponse hands to the reader.
			info.handleResponse(msg.getData().getString("status"), msg.what, msg.getData());
		}
	}

	/** The error dialog's retry signs in (when needed) and sends the request again. */
	static final class LoginResendCallback implements ResendRequestListener {
		private final ChapterProductInfo info;

		LoginResendCallback(ChapterProductInfo info) {
			this.info = info;
		}

		@Override
		public void resendRequest(boolean need) {
			// Retry signs in if needed and then repeats the failed request; cancel only hides the
			// progress dialog and leaves the page open.
			if (need) {
				LoginHelper.runWithLogin(info, info.retryLoginCallback);
			} else if (info.progressDialog != null && info.progressDialog.isShowing()) {
				info.progressDialog.dismiss();
			}
		}
	}

	/** The network is back: the batch download order or the offer is asked again; else the page closes. */
	static final class DisconnectRetryCallback implements ResendRequestListener {
		private final ChapterProductInfo info;

		private final String requestTag;

		DisconnectRetryCallback(ChapterProductInfo info, String requestTag) {
			this.info = info;
			this.requestTag = requestTag;
		}

		@Override
		public void resendRequest(boolean need) {
			// Cancelling closes the page with result 3; otherwise the tag chooses which request is
			// repeated.
			if (!need) {
				info.setResult(3);
				info.finish();
			} else if ("requestIsBatchFascicleDownload".equals(requestTag)) {
				info.batchSubscribe();
			} else {
				info.sendChargeRequest();
			}
		}
	}

	/** Balance too low: "top up now" opens the billing page. */
	static final class PayConfirmListener implements View.OnClickListener {
		private final ChapterProductInfo info;

		private final ConfirmDialog dialog;

		PayConfirmListener(ChapterProductInfo info, ConfirmDialog dialog) {
			this.info = info;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the billing page opens; the balance reply has already
			// set result 3.
			dialog.dismiss();
			info.showBillingPage();
		}
	}

	/** Balance too low, not topped up: the page closes (result 3, not bought). */
	static final class PayCancelListener implements View.OnClickListener {
		private final ChapterProductInfo info;

		private final ConfirmDialog dialog;

		PayCancelListener(ChapterProductInfo info, ConfirmDialog dialog) {
			this.info = info;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// Result 3 was set before this dialog opened, so the caller sees a purchase that did
			// not happen.
			info.finish();
		}
	}

	/**
	 * One chapter product of the offer: its text and a button that buys it (its code is the
	 * product); a recommended-chapters offer (request type 3) buys the chapters listed.
	 */
	static final class ChapterProductRow implements View.OnClickListener {
		private final ChapterProductInfo info;

		private final String contentId;

		private final String catalogId;

		private final String chapterId;

		private final String code;

		private final int requestType;

		private final String bookId;

		private final ArrayList chapters;

		private final View view;

		private final TextView titleView;

		private final Button button;

		ChapterProductRow(ChapterProductInfo info, String contentId, String catalogId, String chapterId,
				String productId, String description, String code, int requestType, String bookId,
				ArrayList chapters) {
			this.info = info;
			this.contentId = contentId;
			this.catalogId = catalogId;
			this.chapterId = chapterId;
			// A null chapter product code falls back to the offer's product id.
			this.code = code != null ? code : productId;
			this.requestType = requestType;
			this.bookId = bookId;
			this.chapters = chapters;
			// Inflates with the activity's inflater, so rows can be built only after onCreate has
			// set it.
			view = info.inflater.inflate(R.layout.subscribe_rate, null);
			titleView = (TextView) view.findViewById(R.id.text);
			titleView.setText(description);
			button = (Button) view.findViewById(R.id.button);
			button.setText(info.getString(R.string.boutique_reserve_confirm));
			button.setFocusable(false);
			button.setOnClickListener(this);
		}

		TextView getTitleView() {
			return titleView;
		}

		Button getButton() {
			return button;
		}

		View getView() {
			return view;
		}

		@Override
		public void onClick(View v) {
			// Buys immediately without the login step of the main buy button, and its reply
			// reaches onSubscribeResult like the others.
			if (info.progressDialog != null && !info.progressDialog.isShowing()) {
				info.progressDialog.show();
			}
			Bundle data = new Bundle();
			if (requestType == 3) {
				data.putString("bookId", bookId);
				data.putString("productId", code);
				data.putSerializable("chapterId", chapters);
				info.chapterPresenter.sendRequest(data);
			} else {
				data.putString("productId", code);
				data.putString("contentId", contentId);
				// A missing chapter id is sent as "-1", as sendSubscribeContentRequest does.
				data.putString("chapterId", chapterId != null ? chapterId : "-1");
				data.putString("catalogId", catalogId);
				info.buyPresenter.sendRequest(data);
			}
		}
	}
}
