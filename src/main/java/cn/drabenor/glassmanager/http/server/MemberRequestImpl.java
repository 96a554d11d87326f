/*
 * Sends the member account requests (SMS code, register, login, experience account, password,
 * profile and token) through the shared GMHttpService singleton. Each request turns the HTTP
 * status into a MSG_ constant for the IResponseListener, together with either a GMMember or an
 * error text. Request bodies are JSON built from the arguments or from a GMMember. On success the
 * response fields are written into the passed member, and some paths also update the GMMember
 * singleton or the MQTT subscriptions. Status 400 bodies are read with analyseErrorCode and
 * analyseErrorText, and 909 or unlisted statuses usually pass the decoded text straight through.
 */
package cn.drabenor.glassmanager.http.server;

import android.util.Log;

import cn.drabenor.glassmanager.http.request.DrabenorJSONObject;
import cn.drabenor.glassmanager.http.request.GMHttpRequestParameters;
import cn.drabenor.glassmanager.http.request.GMHttpService;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.request.RequestListener;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IMemberRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.models.SmartGlass;
import cn.drabenor.glassmanager.mqtt.GMMqttHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRequestImpl extends BaseProxy implements IMemberRequest,
		HttpMessage {
	private final static String TAG = "MemberRequestImpl";

	@Override
	public void getIdentifyingCode(final IResponseListener callback,
			String phoneNuber) {
		StringBuilder url = new StringBuilder(256);
		// The phone number becomes the last path segment after a slash, and the GET sends no
		// request parameters.
		url.append(GMHttpUrl.serverUSERUrl).append("/").append(phoneNuber);

		GMHttpService.getInstance().sendHttpGetRequest(url.toString(), null,
				new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object arg) {
						// The body is decoded once before the switch so every branch, including
						// the error branches, reads the same string.
						String result = handleResponseValue(arg);

						switch (code) {
						case 200:
						if (callback != null) {
						callback.onRequestResponse(MSG_GETSMSVERIFY_SUCCESS,
						null);
						}
						break;
						case 400:
							try {
								// For an NBD API error the error text holds a numeric code that
								// NBDHttp.getStatusVal turns into a message, e.g. text "1006"
								// gives the phone-already-registered message, and a code it does
								// not list gives its generic failure text.
								if (analyseErrorCode(result) == ErrorCode.NBD_API_error) {
									String errorText = analyseErrorText(result);
									String error = NBDHttp
											.getStatusVal(Integer
													.parseInt(errorText));

									callback.onRequestResponse(
											MSG_GETSMSVERIFY_FAILED,
											error);
								} else {
									callback.onRequestResponse(
											MSG_GETSMSVERIFY_FAILED,
											analyseErrorText(result));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A 400 body that cannot be parsed still ends in
								// MSG_GETSMSVERIFY_FAILED, with a fixed network-parameter message
								// instead of the server's text.
								callback.onRequestResponse(
										MSG_GETSMSVERIFY_FAILED,
										"网络参数错误，请稍后再试");
							}
							break;

						// 909 and every unlisted status hand the decoded text to the caller as the
						// failure detail.
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GETSMSVERIFY_FAILED,
										result);
							}
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GETSMSVERIFY_FAILED, result);
							}
							break;
						}
					}
				});
	}

	@Override
	public void Register(final IResponseListener callback,
			final GMMember member, String sValidateCard) {
		JSONObject objRequest = null;

		try {
			// The keys use the server's capitalised field names; an exception while building the
			// body reports MSG_REGISTER_FAILED at once and no request is sent.
			objRequest = new JSONObject();
			objRequest.put("Mobile", member.getUserPhone());
			objRequest.put("Password", member.getUserPwd());
			objRequest.put("Smscode", sValidateCard);
			objRequest.put("Nickname", member.getUserName());
			objRequest.put("Email", member.getUserEmail());
			objRequest.put("AccountId", member.getAccountId());
		} catch (Exception ex) {
			callback.onRequestResponse(MSG_REGISTER_FAILED, "传输参数错误");
			return;
		}

		// Unlike login, the register POST carries a constant Authorization property rather than a
		// member token.
		GMHttpService.getInstance().sendHttpPostRequest(GMHttpUrl.serverUSERAddUrl,
				new GMHttpRequestParameters().addRequestProperty("Authorization", "YOUR_AUTHORIZATION_KEY")
						.setBodyContent(objRequest.toString()),
				new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object arg) {
						String result = handleResponseValue(arg);
						switch (code) {
							case 200:
								try {
									// The server's Uid, Uname and Token are written into the same
									// GMMember that was passed in, and that object is returned as
									// the success payload.
									DrabenorJSONObject jsonObject = new DrabenorJSONObject(
											new JSONObject(result));
									member.setUserId(jsonObject
											.getString("Uid"));
									member.setUserName(jsonObject
											.getString("Uname"));
									member.setToken(jsonObject
											.getString("Token"));
									callback.onRequestResponse(MSG_REGISTER_SUCCESS, member);
								} catch (JSONException e) {
									// A parse failure reports MSG_REGISTER_FAILED; any fields
									// already copied into member before the failure stay set.
									callback.onRequestResponse(MSG_REGISTER_FAILED,
											"分析数据错误");
								}
								break;
							case 400:
								try {
									if (analyseErrorCode(result) == ErrorCode.NBD_API_error) {
										String errorText = analyseErrorText(result);
										String error = NBDHttp.getStatusVal(Integer
												.parseInt(errorText));

										callback.onRequestResponse(MSG_REGISTER_FAILED, error);
									} else {
										callback.onRequestResponse(MSG_REGISTER_FAILED,
												analyseErrorText(result));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									callback.onRequestResponse(MSG_REGISTER_FAILED,
											"网络参数错误，请稍后再试");
								}
								break;
									
								case 909:
									if (callback != null) {
										callback.onRequestResponse(MSG_REGISTER_FAILED,
												result);
									}
									break;
								default:
									if (callback != null) {
										callback.onRequestResponse(MSG_REGISTER_FAILED,
												result);
									}
									break;
							}
					}
				});
	}

	@Override
	public void Login(final IResponseListener callback, final GMMember member) {
		JSONObject objRequest = null;
		// A null member is rejected before the body is built, since the body reads its login name,
		// password and account id.
		if (member == null) {
			callback.onRequestResponse(MSG_LOGIN_FAILED, "传输参数错误");
			return;
		}
		try {
			objRequest = new JSONObject();
			// put returns the same JSONObject, so the three keys are chained onto one body.
			objRequest.put("username", member.getLoginName()).put(
					"userpwd", member.getUserPwd()).put("AccountId", member.getAccountId());
		} catch (Exception e) {
			callback.onRequestResponse(MSG_LOGIN_FAILED, "传输参数错误");
			return;
		}

		// No Authorization property is added here; the credentials travel only in the body.
		GMHttpService.getInstance().sendHttpPostRequest(GMHttpUrl.serverLogin,
				new GMHttpRequestParameters().setBodyContent(objRequest.toString()),
				new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object arg) {
						String result = handleResponseValue(arg);
						switch (code) {
						case 200:
							try {
								DrabenorJSONObject jsonObject = new DrabenorJSONObject(
										new JSONObject(result));
								// Login name and password are saved before resetMember so they can
								// be put back after it.
								String loginName = member.getLoginName();
								String userPwd = member.getUserPwd();
								member.resetMember();
								
								// They are put back only when the GMMember singleton is not in
								// experience mode.
								if (!GMMember.getInstance().isExperience()) {
									member.setLoginName(loginName);
									member.setUserPwd(userPwd);
								}
								
								member.setUserId(jsonObject
										.getString("Uid"));
								member.setUserName(jsonObject
										.getString("Uname"));
								member.setToken(jsonObject
										.getString("Token"));

								// Existing topics are cleared before the server's Subscription
								// value is stored, so the previous account's topics are not kept
								// alongside the new ones.
								GMMqttHelper.getInstance().clearSubscribeTopics();
								GMMqttHelper.getInstance().setSubscribeTopics(
										jsonObject
										.getString("Subscription"), false);

								callback.onRequestResponse(
										MSG_LOGIN_SUCCESS,
										member);
							} catch (JSONException e) {
								callback.onRequestResponse(MSG_LOGIN_FAILED,
										"分析数据错误");
								return;
							}
							break;
						// For 201 the login name and password are blanked on the GMMember
						// singleton, not on the passed member, and the caller gets
						// MSG_LOGIN_MOREDEVICE with a message that both accounts are bound to a
						// glass.
						case 201:
							GMMember.getInstance().setUserPwd("");
							GMMember.getInstance().setLoginName("");
							callback.onRequestResponse(MSG_LOGIN_MOREDEVICE,
									"您的正式账户和体验账号都已经绑定智能眼镜，请解除绑定其中一台设备，再重新登录。");
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(MSG_LOGIN_FAILED,
										result);
							}
							break;
							
						default:
							// Every other status, 400 included, is handed to AnalysisNBDError with
							// the login failure code.
							AnalysisNBDError(callback, MSG_LOGIN_FAILED);
						}
					}
				});
	}

	@Override
	public void Experience(final IResponseListener callback, final GMMember member) {
		// The GET takes no user input and carries only the constant Authorization property.
		GMHttpService.getInstance().sendHttpGetRequest(
				GMHttpUrl.serverExperience,
				new GMHttpRequestParameters().addRequestProperty("Authorization", "YOUR_AUTHORIZATION_KEY"),
				new RequestListener(callback) {

					@Override
					public void onResponse(int code, Object arg) {
						super.onResponse(code, arg);

						result = handleResponseValue(arg);

						switch (code) {
						case 200:
							try {
								DrabenorJSONObject json = new DrabenorJSONObject(
										new JSONObject(result));

								// The member is reset before the experience account's id, token,
								// account id and binding state are written into it.
								member.resetMember();
								
								member.setUserId(json.getString("Uid"));
								member.setToken(json.getString("Token"));
								member.setAccountId(json.getString("AccountID"));
								member.setBindingStatus(json.getInt("AccountBindingState"));
								
								// The access and mutable tokens are read from the nested MutToken
								// object rather than from the top level.
								DrabenorJSONObject jsonToken = new DrabenorJSONObject(
										json.getJSONObject("MutToken"));
								member.setAccessToken(jsonToken
										.getString("accessToken"));
								member.setMutabletoken(jsonToken
										.getString("MutableToken"));

								callback.onRequestResponse(
										MSG_EXPERIENCE_SUCCESS, member);
							} catch (JSONException e) {
								callback.onRequestResponse(
										MSG_EXPERIENCE_FAILED,
										"分析数据错误");
							}
							break;
							
						case 909:
							if (callback != null) {
								// This 909 branch reports MSG_NETWORK_DISCONNECTED, not the
								// MSG_EXPERIENCE_FAILED failure code used by the rest of this method.
								callback.onRequestResponse(MSG_NETWORK_DISCONNECTED,
										result);
							}
							break;
							
						default:
							// Other statuses go to AnalysisError, not the AnalysisNBDError that
							// most of the other calls use.
							AnalysisError(callback,
									MSG_EXPERIENCE_FAILED);
							break;
						}
					}
				});
	}

	@Override
	public void updatePwd(final IResponseListener callback, String oldPwd,
			String newPwd) {
		// The old and new passwords are sent by PUT to the same user URL that the SMS-code GET
		// extends with the phone number.
		JSONObject objRequest = new JSONObject();
		try {
			objRequest.put("oldpass", oldPwd);
			objRequest.put("newpass", newPwd);

		} catch (Exception ex) {
			callback.onRequestResponse(MSG_UPDATEPWD_FAILD, "传输参数错误");
			return;
		}

		// The request is authorised with the token held by the GMMember singleton, so a token must
		// already be stored there.
		GMHttpService.getInstance().sendHttpPutRequest(
				GMHttpUrl.serverUSERUrl,
				new GMHttpRequestParameters().addRequestProperty("Authorization",
						GMMember.getInstance().getToken())
						.setBodyContent(objRequest.toString()),
				new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object arg) {
						super.onResponse(code, arg);

						result = handleResponseValue(arg);

						switch (code) {
						// Success carries no payload, and nothing in this method changes a stored
						// password.
						case 200:
							callback.onRequestResponse(
									MSG_UPDATEPWD_SUCCESS, null);
							break;
						// Only 400 is decoded; every other status, 909 included, passes the raw
						// text through.
						case 400:
							AnalysisNBDError(callback,
									MSG_UPDATEPWD_FAILD);
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(MSG_UPDATEPWD_FAILD,
										result);
							}
							break;
						}
					}
				});
	}

	@Override
	public void getMemberInfo(final IResponseListener callback,
			final GMMember member) {
		// The builder only copies the fixed info URL; no path or query part is added.
		StringBuilder url = new StringBuilder(256);
		url.append(GMHttpUrl.serverUserInfo);

		GMHttpService.getInstance().sendHttpGetRequest(
				url.toString(),
				new GMHttpRequestParameters().addRequestProperty("Authorization",
						GMMember.getInstance().getToken()),
				new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object arg) {
						String result = handleResponseValue(arg);

						switch (code) {
						case 200:
							try {
								DrabenorJSONObject jsonObject = new DrabenorJSONObject(
										new JSONObject(result));
								// Each string field is trimmed before it is stored; these keys are
								// lower-case snake case, unlike the capitalised keys used by login
								// and register.
								member.setBirthday(jsonObject.getString(
										"birthday")
										.trim());
								member.setUserEmail(jsonObject.getString(
										"email").trim());
								member.setUserPhone(jsonObject.getString(
										"mobile_phone").trim());
								member.setHeadPicture(jsonObject.getString(
										"profile_image")
										.trim());
								member.setRealName(jsonObject.getString(
										"realname")
										.trim());
								// An empty or non-numeric sex value, e.g. never set, is read as 0.
								member.setSex(jsonObject.getInt("sex"));
								member.setUserName(jsonObject.getString(
										"nickname")
										.trim());
								member.setUserId(jsonObject.getString(
										"user_id").trim());

								callback.onRequestResponse(
										MSG_GET_MEMBERINFO_SUCCESS, member);
							} catch (JSONException e) {
								callback.onRequestResponse(
										MSG_GET_MEMBERINFO_FAILD,
										"分析数据错误");
							}
							break;
						case 400:
							AnalysisNBDError(callback,
									MSG_GET_MEMBERINFO_FAILD);
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_MEMBERINFO_FAILD,
										result);
							}
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_MEMBERINFO_FAILD,
										result);
							}
							break;
						}
					}
				});
	}

	@Override
	public void getAccessToken(IResponseListener callback, SmartGlass device) {
	}

	@Override
	public void putMemberInfo(final IResponseListener callback,
			final GMMember member) {
		JSONObject objRequest = new JSONObject();
		try{
			// The birthday key is omitted when it is the all-zero date; a null birthday throws
			// here and is reported as MSG_PUT_MEMBERINFO_FAILD through the catch.
			if (!member.birthday.equals("0000-00-00")) {
				objRequest.put("Birthday", member.birthday);
			}
			// Sex is sent as a string, e.g. 1 becomes "1".
			objRequest.put("Sex", member.sex + "");
			objRequest.put("Nickname", member.userName);
			objRequest.put("Realname", member.realName);
		} catch (Exception ex) {
			callback.onRequestResponse(MSG_PUT_MEMBERINFO_FAILD, "传输参数错误");
			return;
		}
		
		// Besides the singleton's token, this PUT adds a CipherVersion property of cipherV1.
		GMHttpService.getInstance().sendHttpPutRequest(
				GMHttpUrl.serverUpdateUser,
				new GMHttpRequestParameters().addRequestProperty("Authorization",
						GMMember.getInstance().getToken())
						.addRequestProperty("CipherVersion", "cipherV1")
						.setBodyContent(objRequest.toString()),
				new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object arg) {
						String result = handleResponseValue(arg);
						switch (code) {
						case 200:
							// Once the server accepts the update, the four sent fields are also
							// copied into the GMMember singleton, which may be a different object
							// from the passed member.
							GMMember.getInstance().setBirthday(member.getBirthday());
							GMMember.getInstance().setSex(member.getSex());
							GMMember.getInstance().setUserName(member.getUserName());
							GMMember.getInstance().setRealName(member.getRealName());

							callback.onRequestResponse(MSG_PUT_MEMBERINFO_SUCCESS, member);
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(MSG_PUT_MEMBERINFO_FAILD, result);
							}
							break;
						default:
							// Every status except 200 and 909, 400 included, goes through
							// AnalysisNBDError.
							AnalysisNBDError(callback, MSG_PUT_MEMBERINFO_FAILD);
							break;
						}
					}
				});
	}

	@Override
	public void getNewToken(final IResponseListener callback, final GMMember member) {
		JSONObject objRequest = null;

		try {
			objRequest = new JSONObject();
			// The body holds only a publicKey entry with an empty value.
			objRequest.put("publicKey", "");
		} catch (Exception ex) {
			callback.onRequestResponse(MSG_GET_NEWACCESSTOKEN_FAILD, "传输参数错误");
			return;
		}

		// The request is authorised with the passed member's token, not the singleton's, and it
		// carries CipherVersion cipherV1.
		GMHttpService.getInstance().sendHttpPostRequest(
				GMHttpUrl.mgGetToken,
				new GMHttpRequestParameters().addRequestProperty("Authorization",
						member.getToken()).addRequestProperty("CipherVersion",
						"cipherV1").setBodyContent(objRequest.toString()),
				new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object arg) {
						String result = handleResponseValue(arg);
						Log.i(TAG, "code: " + code);

						switch (code) {
						case 200:
							try {
								DrabenorJSONObject json = new DrabenorJSONObject(
										new JSONObject(result));
								// UserId, accessToken and encryptMutableToken replace the member's
								// id and tokens; these key names differ from the experience
								// response's Uid and MutableToken.
								member.setUserId(json
										.getString("UserId"));
								member.setAccessToken(json
										.getString("accessToken"));
								member.setMutabletoken(json
										.getString("encryptMutableToken"));
								callback.onRequestResponse(
										MSG_GET_NEWACCESSTOKEN_SUCCESS, member);
							} catch (JSONException e) {
								callback.onRequestResponse(
										MSG_GET_NEWACCESSTOKEN_FAILD,
										"分析数据错误");
							}
							break;
						case 400:
							// If the 400 body cannot be parsed, errorCode stays 0 and
							// ErrorCode.returnErrorText still gives the message for that value.
							int errorCode = 0;
							try {
								errorCode = analyseErrorCode(result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							callback.onRequestResponse(MSG_GET_NEWACCESSTOKEN_FAILD,
									ErrorCode.returnErrorText(errorCode));
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_NEWACCESSTOKEN_FAILD, result);
							}
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(MSG_GET_NEWACCESSTOKEN_FAILD, result);
							}
							break;
						}
					}
				});
	}
}
