/*
 * Callback that receives a JSON string; the base exec does nothing.
 */
package common;

import java.util.EventListener;

//用于Js调用接口时的callback事件
public class APIEvent implements EventListener {

	public void exec(String json) {
	}
}
