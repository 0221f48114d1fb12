/*
 * Loads the bundled updateString.xml asset into a static map from key to text, so that update
 * screens can fetch their message strings through get. The map is loaded once when the class
 * initializes and again each time an instance is constructed. Each direct element child of the
 * root becomes one entry, keyed by its tag name, with its text content as the value.
 */
package org.cocos2dx.DragonSlayer;

import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TextManager {

    private static final String TAG = "TextManager";
    private static Map<String,String> textMap = null;

    static{
        getUpdateText();
    }
    public TextManager(){
        getUpdateText();
    }

    private static void getUpdateText(){
        try {
            // The map is replaced before the asset is opened. If loading fails, the map is left
            // empty rather than null, and get then returns null for every key.
            textMap = new HashMap<String,String>();
            InputStream is = Cocos2dxActivity.getContext().getResources().getAssets().open("updateString.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc= builder.parse(is);
            is.close();
            Element rootElement = doc.getDocumentElement();

            NodeList items = rootElement.getChildNodes();

            for(int i =0; i < items.getLength(); i++)
            {
                // Only element children count, so whitespace text and comments between entries are
                // skipped. When a tag name repeats, the later value overwrites the earlier one.
                if(items.item(i).getNodeType()== Element.ELEMENT_NODE)
                {
                    Element itemElm = (Element)items.item(i);
                    String key = itemElm.getNodeName();
                    String target = itemElm.getTextContent();

                    Log.d(TAG, "key="+key + "target="+target);

                    textMap.put(key,target);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String get(String key){
        if(textMap == null)
        {
            return "";
        }
        return textMap.get(key);
    }

}
