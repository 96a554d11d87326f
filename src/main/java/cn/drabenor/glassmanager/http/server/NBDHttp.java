/*
 * Maps the server's numeric status codes to Chinese user-facing messages, and returns a generic
 * failure text for any code not listed.
 */
package cn.drabenor.glassmanager.http.server;

public class NBDHttp {

	/**
	 * Codes from 1000 to 1023 are covered with gaps: 1003 and 1022 fall through to the default,
	 * and 1007 and 1023 share the same nickname-format message.
	 */
	public static String getStatusVal(int code) {
		String val = "失败";
		switch (code) {
		case 1000:
			val = "验证成功";
			break;
		case 1001:
			val = "验证失败";
			break;
		case 1002:
			val = "参数错误";
			break;
		case 1004:
			val = "模块不存在";
			break;
		case 1005:
			val = "邮箱已经被注册了";
			break;
		case 1006:
			val = "该手机号已被注册";
			break;
		case 1007:
			val = "昵称格式不正确";
			break;
		case 1008:
			val = "密码格式不正确";
			break;
		case 1009:
			val = "昵称已存在";
			break;
		case 1010:
			val = "手机格式错误";
			break;
		case 1011:
			val = "发送短信失败";
			break;
		case 1012:
			val = "验证码错误";
			break;
		case 1013:
			val = "验证码失效";
			break;
		case 1014:
			val = "图片验证码失效";
			break;
		case 1015:
			val = "用户名密码错误";
			break;
		case 1016:
			val = "获取失败，请重新登录";
			break;
		case 1017:
			val = "未知错误";
			break;
		case 1018:
			val = "图片大小超出范围";
			break;
		case 1019:
			val = "原密码错误";
			break;
		case 1020:
			val = "真实姓名不能为空";
			break;
		case 1021:
			val = "生日填写错误";
			break;
		case 1023:
			val = "昵称格式不正确";
			break;
		default:
			break;
		}
		return val;
	}

}
