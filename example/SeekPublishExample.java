import com.xy.seekpublish.SeekPublish;

import org.json.JSONObject;

/**
 * Finds the publish rules that match one message. Arguments: text, sign ("a;b" for several),
 * receiving number and pubId. The rules file is named by the system property seekpublish.rules.
 */
public class SeekPublishExample {

    public static void main(String[] args) {
        JSONObject pubnumObj = new JSONObject().put("pubId", args[3]);
        System.out.println(SeekPublish.seekDatas(null, args[1], args[2], args[0], null, null, pubnumObj, null, null));
    }
}
