package cn.calbefen.middleware.platform.downjoy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.calbefen.Calbefen;
import cn.calbefen.common.JoyCallbackException;
import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.app.CalbefenApplication;
import cn.calbefen.common.model.OtherOrderTO;
import cn.calbefen.common.model.ResponseTO;
import cn.calbefen.common.model.UserTO;
import cn.calbefen.common.service.OpenApiService;
import cn.calbefen.common.util.Base64;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.CommonUtil;
import cn.calbefen.common.util.HttpUtil;
import cn.calbefen.common.util.JsonUtil;
import cn.calbefen.common.util.SharePreferencesEditor;
import cn.calbefen.middleware.service.EncryptionThread;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;

import org.codehaus.jackson.type.TypeReference;

public class DownjoyPlatform {
	public static final String DOWNJOY_LOGIN_URL = ClientUtil.SERVICE_URL + "thirduser/downjoylogin.html";
	private static DownjoyPlatform downjoyPlatform;
	private Context ctx;
	private Intent intent;
	private Bundle bundleall;
	private static SharePreferencesEditor editor;
	
	private Downjoy downjoy;
	private EncryptionThread encryptionThread;
	
	public static DownjoyPlatform getInstance(Context ctx, Intent myIntent) {
		if (downjoyPlatform == null)
			downjoyPlatform = new DownjoyPlatform();
			
		editor = new SharePreferencesEditor(ctx);
		
		downjoyPlatform.ctx = ctx;
		downjoyPlatform.intent = myIntent;
		downjoyPlatform.bundleall = myIntent.getExtras();
		if (downjoyPlatform.bundleall == null) {
			downjoyPlatform.bundleall = new Bundle();
		}
		return downjoyPlatform;
	}

	public void init() {
		downjoy = Downjoy.getInstance(ctx, "YOUR_MERCHANT_ID", "YOUR_APP_ID", "1", "");
        downjoy.showDownjoyIconAfterLogined(true);
	}

	public void executeAction(int payAmount) {

		String action = ClientUtil.getConfigMap().getValue("action");
		if (Calbefen.ACTION_LOGIN.equals(action)) {
			login();
		}else if (Calbefen.ACTION_PAY.equals(action)) {
			doPay(payAmount);
		}
	}

	private void login() {
		downjoy.openLoginDialog(ctx, new CallbackListener() {
			@Override
			public void onLoginSuccess(final Bundle data) {
				final String downjoyId = data.getString("dj_mid");
				final String token = data.getString("dj_token");
				if (encryptionThread == null) {
					encryptionThread = new EncryptionThread();
					encryptionThread.start();
				}
				OpenApiService.getInstance(ctx).downjoyLogin(downjoyId, token, new JoyCallbackHandler() {
					@Override
					public void onSuccess(String rspContent, int statusCode) {
						ResponseTO<Long> res = JsonUtil.Json2Object(rspContent, new TypeReference<ResponseTO<Long>>() {
                        });
						// 返回成功,则登录为业务用户
						if (res.isSuccess()) {
							String pid = ClientUtil.getConfigMap().getValue("promptChannel");
							Long userid = res.getBusinessResult();
							ClientUtil.setTicket(res.getTicket());
							UserTO user = new UserTO();
							user.setId(userid);
							user.setName(downjoyId);
							OpenApiService.getInstance(ctx).updateCollectionApp(user);
							
							bundleall.putInt("code", 1);
			                bundleall.putString("ticket", res.getTicket());
			                bundleall.putString("userid", String.valueOf(user.getId()));
			                editor.put("account", String.format("", pid,downjoyId));
			                editor.put("password", Base64.encode("".getBytes()));
							intentGame();
						} else {
							bundleall.putInt("code", 0);
							intentGame();
						}

					}
					@Override
					public void onFailure(JoyCallbackException exp) {
						bundleall.putInt("code", 0);
						intentGame();
					}
				});
			}
			@Override
			public void onLoginError(DownjoyError error) {
				bundleall.putInt("code", 1000);
				intentGame();
			}

			@Override
			public void onError(Error error) {
				bundleall.putInt("code", 0);
				intentGame();
			}
		});
	}

	private void intentGame() {
		intent.putExtras(bundleall);
		((Activity) ctx).setResult(Activity.RESULT_OK, intent);
		CalbefenApplication.getInstance().exit();
	}

	public void usercenter(final JoyCallbackHandler handler) {
		Downjoy.getInstance().openMemberCenterDialog(ctx, new CallbackListener() {
			@Override
			public void onMemberCenterBack() {
				super.onMemberCenterBack();
			}

			@Override
			public void onMemberCenterError(DownjoyError error) {
				super.onMemberCenterError(error);
			}

			@Override
			public void onError(Error error) {
				super.onError(error);
			}
		});
	}

	public void logout(final JoyCallbackHandler handler) {
		downjoy.logout(ctx, new CallbackListener() {
			@Override
			public void onLogoutSuccess() {
				handler.onSuccess("", 1);
			}

			@Override
			public void onLogoutError(DownjoyError error) {
				bundleall.putInt("code", 1000);
				intentGame();
			}

			@Override
			public void onError(Error error) {
				bundleall.putInt("code", 1000);
				intentGame();
			}
		});
	}
	private void doPay(final int payAmount) {
		CommonUtil.showLoadingDialog(ctx);
		String encodedSpId = editor.get("proid", Base64.encode("".getBytes()));
		String spId = new String(Base64.decode(encodedSpId));
		String serverId = ClientUtil.getConfigMap().getValue("serverSeq");
		String extInfo = ClientUtil.getConfigMap().getValue("extinfo");
		final String amount = ClientUtil.getConfigMap().getValue("amount");
		
		final OtherOrderTO order = new OtherOrderTO();
		order.setGameServerId(Long.parseLong(serverId));
		order.setExtInfo(extInfo);
		order.setSpId(Long.parseLong(spId));
		
		OpenApiService.getInstance(ctx).createOtherOrder(order, new JoyCallbackHandler() {
			@Override
			public void onSuccess(String rspContent, int statusCode) {
				String name = ClientUtil.getConfigMap().getValue("itemName");
				ResponseTO<OtherOrderTO> response =JsonUtil.Json2Object(rspContent, new TypeReference<ResponseTO<OtherOrderTO>>() {
                });
				if (response.isSuccess()) {
					OtherOrderTO result = response.getBusinessResult();
					String orderId = result.getOrderId();
					Downjoy.getInstance().openPaymentDialog(ctx, Float.valueOf(amount), name, orderId,
							new CallbackListener() {

						@Override
						public void onPaymentSuccess(String orderid) {
							bundleall.putInt("code", 1);
							intentGame();
						}

						@Override
						public void onPaymentError(DownjoyError error, String orderid) {
							bundleall.putInt("code", 1000);
							intentGame();
						}

						@Override
						public void onError(Error error) {
							bundleall.putInt("code", 0);
							intentGame();
						}
					});
				} else {
					CommonUtil.showAlertDialog(HttpUtil.getContext(), response.getErrorCode().getMsg());
					bundleall.putInt("code", 0);
					intentGame();
				}
				CommonUtil.closeLoadingDialog();
			}
			
			

			@Override
			public void onFailure(JoyCallbackException exp) {
				CommonUtil.closeLoadingDialog();
				bundleall.putInt("code", 0);
				intentGame();
			}
		});
	}
	public void onPause(Context ctx) {
		if(downjoy != null) {
            downjoy.pause();
        }
    }
	public void onResume(Context ctx) {
		if(downjoy != null) {
            downjoy.resume((Activity)ctx);
        }
    }
}
