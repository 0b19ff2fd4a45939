/*
 * Loads the publish rules for every RuleType through ReflectionUtils.invoke and flattens them with
 * FormatHandler into keyword, sign, receive-number and pubnum maps. It then hands those maps to
 * ParticipleContext. SeekPublish calls initialData without forcing before each parse, and with
 * forcing from notifyCallback.
 */
package com.xy.seekpublish;

import cn.com.xy.sms.sdk.Iservice.ReflectionUtils;
import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.seekpublish.core.FormatHandler;
import com.xy.seekpublish.core.ParticipleContext;
import com.xy.seekpublish.core.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 加载发布规则数据并初始化分词上下文
 */
public class IntegrationData {

    /**
     * Log tag shared with SeekPublish for its error logging.
     */
    public final static String tag = "seekpublish";

    /**
     * When false the rule query is skipped, fromDataMaps stays null and nothing is loaded.
     */
    public static boolean environment = true;

    /**
     * Rules load only when a reload is forced or the participle context is not initialised yet.
     * Every failure is logged and swallowed, so callers never see an exception from here.
     */
    protected static  void initialData(boolean isReload) {
        if(isReload || !ParticipleContext.isInitial()) {
            // Collects the string code of each RuleType so one query asks for all rule kinds at
            // once.
            List<String> ruleTypes = new ArrayList<String>();
            for (RuleType ruleType : RuleType.values()) {
                ruleTypes.add(ruleType.getRuleType());
            }
            Map<String, List<JSONObject>> fromDataMaps = null;
            try {
                if(environment) {
                    fromDataMaps = (Map<String, List<JSONObject>>) ReflectionUtils.invoke("DataManagement",
                            "cn.com.xy.sms.sdk.datamanagement.DataManagement",
                            "queryRulesByTypes",
                            new Class[]{List.class},
                            new Object[]{ruleTypes});
                }
                // A null or empty result skips loadParticiple entirely, so a forced reload that
                // returns nothing leaves the earlier participle data in place.
                if (fromDataMaps != null && fromDataMaps.size() > 0) {
                    Map<String, String> keywordData = new HashMap<String, String>();
                    Map<String, String> signData = new HashMap<String, String>();
                    Map<String, String> receivenumData = new HashMap<String, String>();
                    Map<String, String> pubnumData = new HashMap<String, String>();
                    // The four maps are filled in place by extractPublish and must be complete
                    // before loadParticiple reads them.
                    FormatHandler.extractPublish(fromDataMaps, keywordData, signData, receivenumData, pubnumData);
                    ParticipleContext.loadParticiple(keywordData, signData, receivenumData, pubnumData);
                }
            }catch(Throwable e){
                LogManager.e(tag,"加载规则异常",e);
            }
        }
    }
}
