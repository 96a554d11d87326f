/*
 * Implements the friend and video-call HTTP requests: each public method builds a URL and request
 * parameters, sends them through the shared GMHttpService singleton, and handles the reply in an
 * anonymous RequestListener. Every handler branches on the status code. On 200 it parses the JSON
 * body into Friend objects, or reads a status field, and reports a success message. On 400 it
 * defers to the inherited AnalysisError helper, and on 909 or any other code it reports the
 * method's failure message. Several handlers also change the local FriendProvider store or the
 * GMMqttHelper topics before the callback runs, and this happens even when the callback is null.
 */
package cn.drabenor.glassmanager.http.server;

import android.util.Log;

import cn.drabenor.glassmanager.dataprovider.FriendProvider;
import cn.drabenor.glassmanager.http.request.DrabenorJSONObject;
import cn.drabenor.glassmanager.http.request.GMHttpRequestParameters;
import cn.drabenor.glassmanager.http.request.GMHttpService;
import cn.drabenor.glassmanager.http.request.GMHttpUrl;
import cn.drabenor.glassmanager.http.request.RequestListener;
import cn.drabenor.glassmanager.http.server.gminterface.HttpMessage;
import cn.drabenor.glassmanager.http.server.gminterface.IFriendsRequest;
import cn.drabenor.glassmanager.http.server.gminterface.IResponseListener;
import cn.drabenor.glassmanager.models.Friend;
import cn.drabenor.glassmanager.models.GMMember;
import cn.drabenor.glassmanager.mqtt.GMMqttHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRequestImpl extends BaseProxy implements IFriendsRequest,
		HttpMessage {
	/**
	 * Used only by the debug log line in getSubscribeIp; the field is not static, so each instance
	 * holds its own copy.
	 */
	private String TAG = FriendsRequestImpl.class.getSimpleName();

	/**
	 * Fetches the topics to subscribe to and passes them to GMMqttHelper. Its parameters come from
	 * getVideoCallParameters rather than an Authorization header like the other requests here.
	 */
	@Override
	public void getSubscribeIp(final IResponseListener callback) {
		// Only the fixed base URL is appended, so the request path never varies between calls.
		StringBuilder sb = new StringBuilder(256);
		sb.append(GMHttpUrl.videoCallSubUrl);
		GMHttpService.getInstance().sendHttpGetRequest(sb.toString(),
				new GMHttpRequestParameters().getVideoCallParameters(),
				new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object value) {
						// Unlike most handlers in this class, this one and searchFriends do not
						// call super.onResponse before branching.
						String responseValue = handleResponseValue(value);
						switch (code) {
						case 200:
							try {
								JSONObject jo = new JSONObject(responseValue);
								// getString throws JSONException when "status" or "data" is
								// missing, so a 200 reply without them ends in the catch and
								// reports failure.
								if (jo.getString("status").equals("ok")) {
									Log.d(TAG, "OK, set topics" + responseValue);
									// The topics are set before the success callback runs, so a
									// listener reacting to success already sees them; the "data"
									// value goes over as one string.
									GMMqttHelper.getInstance().setSubscribeTopics(
											jo.getString("data"), true);
                                    if(callback != null){
                                    	callback.onRequestResponse(MSG_GETSUBSCRIBE_SUCCESS, null);
									}
								} else {
									if (callback != null) {
										callback.onRequestResponse(
												MSG_GETSUBSCRIBE_FAILED, null);
									}
								}
							} catch (JSONException e) {
								if (callback != null) {
									callback.onRequestResponse(
											MSG_GETSUBSCRIBE_FAILED, null);
								}
							}
							break;
						case 400:
							AnalysisError(callback, MSG_GETSUBSCRIBE_FAILED);
							break;
						// There is no 909 case here, so 909 lands in this branch with a null
						// payload, just like a parse failure.
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GETSUBSCRIBE_FAILED, null);
							}
							
							break;
						}
					}
				});
	}

	/**
	 * Looks up accounts matching nbdAccount and returns them as a list of Friend objects.
	 */
	@Override
	public void searchFriends(final IResponseListener callback,
			String nbdAccount) {
		StringBuilder sb = new StringBuilder(256);
		sb.append(GMHttpUrl.searchFriend);
		// The account is appended with no separator or encoding; a null account appends the text
		// "null", so the URL becomes the base URL followed by null.
		sb.append(nbdAccount);

		GMHttpService.getInstance().sendHttpGetRequest(
				sb.toString(),
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance()
								.getToken()), new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object value) {
						String responseValue = handleResponseValue(value);
						switch (code) {
						case 200:
							// The list is built fresh on each reply; an empty JSON array yields
							// success with an empty list.
							ArrayList<Friend> list_friends = new ArrayList<>();
							try {
								// Any exception, whether from a reply that is not a JSON array or
								// from initFriend on one element, drops the partly built list and
								// reports failure with a fixed message string.
								JSONArray objs = new JSONArray(responseValue);
								for (int i = 0; i < objs.length(); i++) {
									DrabenorJSONObject obj = new DrabenorJSONObject(
											objs.getJSONObject(i));
									Friend friend = new Friend();
									friend.initFriend(obj);
									list_friends.add(friend);
								}
                                if(callback != null){
                                	callback.onRequestResponse(MSG_SEARCHFRIEND_SUCCESS, list_friends);
                                }
							} catch (Exception ex) {
								if (callback != null) {
									callback.onRequestResponse(
											MSG_SEARCHFRIEND_FAILED,
											"分析数据错误");
								}
							}
							break;
						// For 909 the raw response text is passed back as the failure payload.
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_SEARCHFRIEND_FAILED, responseValue);
							}
							break;
						case 400:
							AnalysisError(callback, MSG_SEARCHFRIEND_FAILED);
							break;
						// Other codes pass the inherited result field as the payload, not this
						// reply's body.
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_SEARCHFRIEND_FAILED, FriendsRequestImpl.this.result);
							}
							
							break;
						}
					}
				});
	}

	/**
	 * Fetches one friend by contactId, stores it in FriendProvider, and returns it.
	 */
	@Override
	public void getFriendInfo(String contactId, final IResponseListener callback) {
		GMHttpService.getInstance().sendHttpGetRequest(
				GMHttpUrl.getVideoFriends + contactId,
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance()
								.getToken()), new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object value) {
						// super.onResponse runs before the status branch here and in the remaining
						// handlers of this class.
						super.onResponse(code, value);
						String responseValue = handleResponseValue(value);

						switch (code) {
						case 200:
							try {
								DrabenorJSONObject jo = new DrabenorJSONObject(
										new JSONObject(responseValue));
								Friend friend = new Friend();
								friend.setContactId(jo
										.getString("contactId"));
								friend.setDisplayName(jo
										.getString("displayName"));
								friend.setId(jo.getString("id"));
								
								// getJSONArray throws if "imageUrls" is missing, which fails the
								// whole parse. An empty array leaves the image URL unset, and only
								// the first URL is ever kept.
								JSONArray jurls = jo.getJSONArray("imageUrls");
								if(jurls.length()>0){
									friend.setImageUrl(jurls.getString(0));
								}
								// kind, priority and source are read only in this method; the list
								// parsers below leave those fields unset.
								friend.setKind(jo.getString("kind"));
								friend.setPriority(jo.getInt("priority"));
								friend.setSource(jo.getString("source"));
								// The friend is stored before the callback and even when the
								// callback is null; if insertFriend throws, the catch reports
								// failure after parsing has already succeeded.
								FriendProvider.getInstance()
										.insertFriend(friend);
                                if(callback != null){
                                	callback.onRequestResponse(MSG_GET_FRIEND_SUCCESS, friend);
                                }
							} catch (Exception e) {
								if (callback != null) {
									callback.onRequestResponse(
											MSG_GET_FRIEND_FAILED, null);
								}
							}
							break;
						case 909:
							if (callback != null) {
								// Unlike its sibling methods, status 909 here reports
								// MSG_NETWORK_DISCONNECTED with no payload, not this method's own
								// failure code.
								callback.onRequestResponse(MSG_NETWORK_DISCONNECTED,
										null);
							}
							break;
						case 400:
							AnalysisError(callback, MSG_GET_FRIEND_FAILED);
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(MSG_GET_FRIEND_FAILED,
										FriendsRequestImpl.this.result);
							}
							
							break;
						}
					}
				});
	}

	/**
	 * Sends a POST asking to add contactId as a friend.
	 */
	@Override
	public void requestToAdd(final IResponseListener callback, String contactId) {
		// The body is built before any request is sent; contactId "abc" gives the body
		// {"id":"abc"}. If building throws, the failure goes to the callback and nothing is sent.
		JSONObject json_param;
		try {
			json_param = new JSONObject();
			json_param.put("id", contactId);
		} catch (Exception e) {
			if (callback != null) {
				callback.onRequestResponse(MSG_ADD_FRIENDS_FAILED, "传输参数错误");
			}
			
			return;
		}
		GMHttpService.getInstance().sendHttpPostRequest(
				GMHttpUrl.addFriends,
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance()
								.getToken()).setBodyContent(
						json_param.toString()), new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object value) {
						super.onResponse(code, value);
						String responseValue = handleResponseValue(value);
						switch (code) {
						// Success carries no payload; the reply body is read but not used on 200.
						case 200:
                            if(callback != null){
								callback.onRequestResponse(MSG_ADD_FRIENDS_SUCCESS, null);
							}
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(MSG_ADD_FRIENDS_FAILED,
										responseValue);
							}
							break;
						case 400:
							AnalysisError(callback, MSG_ADD_FRIENDS_FAILED);
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(MSG_ADD_FRIENDS_FAILED,
										FriendsRequestImpl.this.result);
							}
							break;
						}
					}
				});
	}

	/**
	 * Fetches one pending request as a Friend, without touching FriendProvider.
	 */
	@Override
	public void getWaitingVerify(String contactId,
			final IResponseListener callback) {
		String request = GMHttpUrl.getFriendRequest;

		// With a null contactId the request goes to the bare request-list URL that getRequestList
		// also uses; with "42" it goes to that URL followed by "/42".
		if (contactId != null) {
			request += "/" + contactId;
		}
		GMHttpService.getInstance().sendHttpGetRequest(
				request,
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance()
								.getToken()), new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object value) {
						super.onResponse(code, value);
						String responseValue = handleResponseValue(value);

						switch (code) {
						case 200:
							try {
								// The reply must be a single JSON object. The result is reported
								// with getFriendInfo's message codes, so a listener cannot tell
								// the two apart by code alone.
								JSONObject jo = new JSONObject(responseValue);
								Friend friend = new Friend();
								friend.setContactId(jo.getString("contactId"));
								friend.setDisplayName(jo
										.getString("displayName"));
								friend.setId(jo.getString("id"));
								JSONArray jurls = jo.getJSONArray("imageUrls");
								if(jurls.length()>0){
									friend.setImageUrl(jurls.getString(0));
								}
								if (callback != null) {
									callback.onRequestResponse(
											MSG_GET_FRIEND_SUCCESS, friend);
								}
							} catch (Exception e) {
								if (callback != null) {
									callback.onRequestResponse(
											MSG_GET_FRIEND_FAILED, "分析数据错误");
								}
							}
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_FRIEND_FAILED, responseValue);
							}
							break;
						case 400:
							AnalysisError(callback, MSG_GET_FRIEND_FAILED);
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_FRIEND_FAILED, FriendsRequestImpl.this.result);
							}
							
							break;
						}
					}
				});
	}

	/**
	 * Fetches all pending friend requests as a list; nothing is stored locally.
	 */
	@Override
	public void getRequestList(final IResponseListener callback) {
		GMHttpService.getInstance().sendHttpGetRequest(
				GMHttpUrl.getFriendRequest,
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance()
								.getToken()), new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object value) {
						super.onResponse(code, value);
						String responseValue = handleResponseValue(value);
						switch (code) {
						case 200:

							ArrayList<Friend> list_friends = new ArrayList<>();
							try {
								JSONArray objs = new JSONArray(responseValue);
								for (int i = 0; i < objs.length(); i++) {
									DrabenorJSONObject obj = new DrabenorJSONObject(
											objs.getJSONObject(i));

									Friend friend = new Friend();
									friend.setContactId(obj
											.getString("contactId"));
									friend.setDisplayName(obj
											.getString("displayName"));
									// Each entry is marked WaitingForAccept whatever the server
									// sent, because the state is not read from the reply.
									friend.setFriendState(Friend.FriendState.WaitingForAccept);
									friend.setId(obj.getString("id"));

									JSONArray jurls = obj.getJSONArray("imageUrls");
									if(jurls.length()>0){
										friend.setImageUrl(jurls.getString(0));
									}
									list_friends.add(friend);
								}
								if (callback != null) {
									callback.onRequestResponse(
											MSG_GET_REQUESTLIST_SUCCESS,
											list_friends);
								}
							} catch (Exception ex) {
								if (callback != null) {
									callback.onRequestResponse(
											MSG_GET_REQUESTLIST_FAILED,
											"分析数据错误");
								}
							}
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_REQUESTLIST_FAILED, responseValue);
							}
							break;
						case 400:
							AnalysisError(callback, MSG_GET_REQUESTLIST_FAILED);
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_REQUESTLIST_FAILED, FriendsRequestImpl.this.result);
							}
							
							break;
						}
					}
				});
	}

	/**
	 * Accepts the pending request from contactId with a PUT.
	 */
	@Override
	public void acceptTheRequest(final IResponseListener callback,
			String contactId) {
		StringBuilder sb = new StringBuilder(256);
		sb.append(GMHttpUrl.acceptFriends);
		sb.append(contactId);
		// The PUT carries no body; contactId is appended straight onto the URL with no separator,
		// as in searchFriends.
		GMHttpService.getInstance().sendHttpPutRequest(
				sb.toString(),
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance()
								.getToken()), new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object value) {
						super.onResponse(code, value);
						String responseValue = handleResponseValue(value);
						switch (code) {
						case 200:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_ACCEPT_FRIENDS_SUCCESS, null);
							}
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_ACCEPT_FRIENDS_FAILED, responseValue);
							}
							break;
						case 400:
							AnalysisError(callback, MSG_ACCEPT_FRIENDS_FAILED);
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_ACCEPT_FRIENDS_FAILED, FriendsRequestImpl.this.result);
							}
							
							break;
						}
					}
				});
	}

	/**
	 * Replaces the locally stored friend list with the server's list and returns it.
	 */
	@Override
	public void getVideoFriends(final IResponseListener callback) {
		GMHttpService.getInstance().sendHttpGetRequest(
				GMHttpUrl.getVideoFriends,
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance()
								.getToken()), new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object value) {
						super.onResponse(code, value);
						String responseValue = handleResponseValue(value);
						switch (code) {
						case 200:
							ArrayList<Friend> list_friends = new ArrayList<>();
							try {
								JSONArray objs = new JSONArray(responseValue);
								// The store is cleared only after the reply parses as an array, so
								// a non-array reply leaves it untouched. A bad element later on
								// leaves only the elements before it: with three elements and a
								// bad second one, the store holds one friend and the callback gets
								// failure.
								FriendProvider.getInstance().clearFriends();
								for (int i = 0; i < objs.length(); i++) {
									DrabenorJSONObject obj = new DrabenorJSONObject(
											objs.getJSONObject(i));

									Friend friend = new Friend();
									friend.setContactId(obj
											.getString("contactId"));
									friend.setDisplayName(obj
											.getString("displayName"));
									friend.setId(obj.getString("id"));

									JSONArray jurls = obj
											.getJSONArray("imageUrls");
									if (jurls.length() > 0) {
										friend.setImageUrl(jurls.getString(0));
									}
									FriendProvider.getInstance().insertFriend(
											friend);
									list_friends.add(friend);
								}
								if (callback != null) {
									callback.onRequestResponse(
											MSG_GET_FRIENDS_SUCCESS,
											list_friends);
								}
							} catch (Exception ex) {
								if (callback != null) {
									callback.onRequestResponse(
											MSG_GET_FRIENDS_FAILED, "分析数据错误");
								}
							}
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_FRIENDS_FAILED, responseValue);
							}
							break;
						case 400:
							AnalysisError(callback, MSG_GET_FRIENDS_FAILED);
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_GET_FRIENDS_FAILED, FriendsRequestImpl.this.result);
							}
							
							break;
						}
					}
				});
	}

	/**
	 * Sends a changed display name to the server and, on success, writes the same Friend to the
	 * local store.
	 */
	@Override
	public void updateFriendInfo(final IResponseListener callback,
			final Friend friend) {
		// A null friend throws NullPointerException inside this try, so it is reported as a
		// parameter failure rather than thrown to the caller.
		JSONObject json_param;
		try {
			json_param = new JSONObject();
			json_param.put("contactId", friend.getContactId());
			json_param.put("displayName", friend.getDisplayName());
		} catch (Exception e) {
			if (callback != null) {
				callback.onRequestResponse(MSG_UPDATE_FRIENDS_FAILED, "传输参数错误");
			}
			return;
		}
		// The PUT goes to the collection URL with no id in the path; the contact is named only by
		// contactId in the body.
		GMHttpService.getInstance().sendHttpPutRequest(
				GMHttpUrl.getVideoFriends,
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance()
								.getToken()).setBodyContent(
						json_param.toString()), new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object value) {
						super.onResponse(code, value);
						String responseValue = handleResponseValue(value);
						switch (code) {
						case 200:
							// The local copy is updated from the caller's object, not from the
							// reply, and only after a 200.
							FriendProvider.getInstance().updateFriend(friend);
                            if(callback != null){
                            	callback.onRequestResponse(MSG_UPDATE_FRIENDS_SUCCESS,
										null);
							}
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_UPDATE_FRIENDS_FAILED, responseValue);
							}
							break;
						case 400:
							AnalysisError(callback, MSG_UPDATE_FRIENDS_FAILED);
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_UPDATE_FRIENDS_FAILED, FriendsRequestImpl.this.result);
							}
							
							break;
						}
					}
				});
	}

	/**
	 * Deletes the friend on the server and then removes it from the local store.
	 */
	@Override
	public void deleteFriend(final IResponseListener callback, final Friend friend) {
		// friend.getContactId() runs outside any try, so a null friend throws to the caller before
		// any request is sent.
		GMHttpService.getInstance().sendHttpDeleteRequest(
				GMHttpUrl.getVideoFriends + friend.getContactId(),
				new GMHttpRequestParameters().addRequestProperty(
						"Authorization", GMMember.getInstance()
								.getToken()), new RequestListener(callback) {
					@Override
					public void onResponse(int code, Object value) {
						super.onResponse(code, value);
						String responseValue = handleResponseValue(value);
						switch (code) {
						case 200:
							// The local row is removed only after a 200; any failure leaves the
							// local store as it was.
							FriendProvider.getInstance().deleteFriend(friend);
							if(callback != null){
								callback.onRequestResponse(
										MSG_DELETE_FRIENDS_SUCCESS, null);
							}
							break;
						case 909:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_DELETE_FRIENDS_FAILED, responseValue);
							}
							break;
						case 400:
							AnalysisError(callback, MSG_DELETE_FRIENDS_FAILED);
							break;
						default:
							if (callback != null) {
								callback.onRequestResponse(
										MSG_DELETE_FRIENDS_FAILED, FriendsRequestImpl.this.result);
							}
							break;
						}
					}
				});
	}

}
