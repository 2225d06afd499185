/*
 * Looks for a link inside parentheses in a plain-text clipboard entry and hands it to JS as a
 * routCfg message. checkClipBoard reads only the first clip item, extracts the link and empties
 * the clipboard after a match. dispatchUri decodes the link, strips its spaces and encodes it
 * again before it is sent.
 */
package common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvino.yizhan.common.util.LogUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layaair.autoupdateversion.data.DeliverBean;

public class NativeModuleOperation {
    public static void checkClipBoard(Activity activity) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        boolean hasClip = cm.hasPrimaryClip();
        if (hasClip && cm.getPrimaryClipDescription() != null && cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData clip = cm.getPrimaryClip();
            // Only the first item of the clip is read.
            final ClipData.Item item = clip.getItemAt(0);
            final CharSequence clipBoardText = item.getText();
            LogUtils.d("MainActivity", "clipBoardText = " + clipBoardText);
            if(clipBoardText==null){
                return;
            }
            Pattern pt = Pattern.compile(".*\\((.*)\\).*");
            Matcher mt = pt.matcher(clipBoardText);
            if (mt.matches()) {
                final String uri = mt.group(1);
                dispatchUri(Uri.parse(uri).toString());
                //置空剪贴板
                cm.setPrimaryClip(ClipData.newPlainText("", ""));
            }
        }
    }

    private static void dispatchUri(String url) {
        try {
            //解码后再编码一次，避免url中含有‘%’导致解析崩溃，同时去掉空格。
            if (!TextUtils.isEmpty(url) && url.contains("%")) {
                //不构成转义序列的%先替换为%25，避免解码失败
                url = url.trim()
                        .replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            }
            DeliverBean deliverBean = new DeliverBean();
            // Example: "a%zb c" becomes "a%25zb c", then decodes to "a%zb c", loses its space to
            // give "a%zbc", and encodes to "a%25zbc".
            String urlEncode= URLEncoder.encode(URLDecoder.decode(url, "UTF-8")
                    .replace(" ", ""), "UTF-8");
            deliverBean.setUrl(urlEncode);
            NativeModule.sendToJSCommon(deliverBean, "routCfg");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
