package common;

//定义一个方法注册类
public  enum NativeMethodType{
	
	/**
	 * Constant names must match the strings the JS side sends.
	 */
	FGlocal,
	
	FClocal,
	MatchDetail,
	callPhone,//电话呼出

	copyText, //复制文本
};
