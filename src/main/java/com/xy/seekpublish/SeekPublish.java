/*
 * Makes sure rules are loaded, turns the sign and pubnum inputs into lists, and runs a
 * ParticipleContext over the text, returning the map its parse builds. notifyCallback forces a
 * rule reload.
 */
package com.xy.seekpublish;

import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.seekpublish.core.ParticipleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SeekPublish {

    /**
     * Returns an empty map rather than null when anything throws, because resultMaps is created
     * before the try.
     */
    public static Map<String,List<String>> seekDatas(String areaCode,String sign,String receivenum,String text,String msgid,String msgtime,JSONObject pubnumObj,Map<String, Object> smsResult,Map<String, Object> extend){
        Map<String,List<String>> resultMaps = new HashMap<String, List<String>>();
        try{
            IntegrationData.initialData(false);
            List<String> pubnums = convertPubnums(pubnumObj);
            List<String> signs = new ArrayList<String>();
            if(sign != null && sign.trim().length() > 0) {
                // Signs are separated by ';' and each piece is trimmed, so " A ; B" becomes ["A",
                // "B"]; inner empty pieces, as in "A;;B", stay as empty strings.
                String[] signStr = sign.split(";");
                for (String signItem : signStr) {
                    signs.add(signItem.trim());
                }
            }
            ParticipleContext participle = new ParticipleContext(text,signs,receivenum,pubnums);
            resultMaps = participle.parse();
        }catch(Throwable e){
            LogManager.e(IntegrationData.tag,"解析异常",e);
        }
        return resultMaps;
    }

    /**
     * 从公号实体中取出 pubId，一次只解析一个公号
     */
    private static List<String> convertPubnums(JSONObject jsonObject){
        List<String> pubnums = new ArrayList<String>();
        if(jsonObject != null){
            // Only the pubId field is read; a missing or whitespace-only value gives an empty
            // list.
            String pubid = jsonObject.optString("pubId");
            if(pubid != null && !pubid.trim().isEmpty()){
                pubnums.add(pubid);
            }
        }
        return pubnums;
    }

    public static void notifyCallback(){
        IntegrationData.initialData(true);
    }
}
