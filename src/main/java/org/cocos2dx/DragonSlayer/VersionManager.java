/*
 * Gathers the version facts that the library updater needs. These are the version and update URL
 * bundled in localVersion.xml, the version recorded in a .ver file beside the extracted library,
 * and the remote description parsed by UpdateDesc. The constructor reads the first two. getupDesc
 * must run before getTargetSoVer or getTargetSoUrl, which otherwise see an unfilled soFileDesc.
 * Static helpers read files, assets and URLs into strings, and write a file only when its content
 * would change.
 */
package org.cocos2dx.DragonSlayer;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VersionManager {

    private static final String TAG = "VersionManager";

    VersionDef verLocal=null;
    VersionDef verSo=null;
    String urlUpdate;
    int pid;
    /**
     * upDesc is created up front so it is never null; getupDesc fills its soFileDesc from the
     * network.
     */
    UpdateDesc upDesc=new UpdateDesc();
    String soPath;
    String zipPath;
    public VersionManager(){
        verLocal = getLocalVer();
        soPath = Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath()+"/lib/armeabi/libDragonSlayer.so";
        zipPath = Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath() + "/lib/armeabi/libDragonSlayer.zip";
        // A missing .ver file reads as an empty string, which strToVer turns into null, marking
        // the library version as unknown.
        verSo = strToVer(getFileContent(soPath+".ver"));
    }
    public void  getupDesc(){
        upDesc.parse(urlUpdate,verLocal);
    }
    /**
     * Any failure, including a missing file, is printed and gives the empty string. Callers
     * therefore cannot tell a missing file from an empty one.
     */
    public static String getFileContent(String fileName){
        String ret = "";
        try {
            FileReader file = new FileReader(fileName);
            StringBuffer buffer = new StringBuffer();

            int s;
            while ((s = file.read()) != -1) {
                buffer.append((char) s);
            } 

            ret = buffer.toString();

            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public static void deleteFile(String fileName){
        
        try {
          
            File f = new File(fileName);
            f.delete();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The file is rewritten only when its content differs. A missing file reads as empty, so
     * writing an empty string to a missing file creates nothing.
     */
    public static void writeFileContent(String fileName, String content) {

        try {
            String srcContent = getFileContent(fileName);
            if (content.compareTo(srcContent) != 0) {
                deleteFile(fileName);
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(fileName));

                out.write(content);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAssetsContent(String fileName){
        String ret = "";
        try {
            AssetManager am = Cocos2dxActivity.getContext().getResources().getAssets();

            InputStream is = am.open(fileName);

            StringBuffer buffer = new StringBuffer();

            int s;
            while ((s = is.read()) != -1) {
                buffer.append((char) s);
            }

            ret = buffer.toString();

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Reads an HTTP response body one byte per char and returns the empty string if the request
     * fails.
     */
    public static String getUrlContent(String urlStr){
        String ret = "";
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream is = conn.getInputStream();
            StringBuffer buffer = new StringBuffer();

            int s;
            while ((s = is.read()) != -1) {
                buffer.append((char) s);
            }

            ret = buffer.toString();

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static VersionDef strToVer(String strVer){
        String[] verList = strVer.split("\\.");
        VersionDef def = null;
        if( verList.length >= 4 )
        {
            def = new VersionDef();
            def.major = Integer.parseInt( verList[0] );
            def.minor = Integer.parseInt( verList[1] );
            def.build = Integer.parseInt( verList[2] );
            def.revision = Integer.parseInt( verList[3] );
        }
        return def;
    }

    private VersionDef getLocalVer()
    {
        VersionDef def=null;
        try {
            InputStream is = Cocos2dxActivity.getContext().getResources().getAssets().open("localVersion.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc= builder.parse(is);
            is.close();
            Element rootElement = doc.getDocumentElement();
            NodeList items = rootElement.getElementsByTagName("ver");
            if(items.getLength() > 0) {
                String strVer = items.item(0).getTextContent();
                def = strToVer(strVer);
            }
            // The update URL is read only when the first ver element parsed into a version. pid is
            // read either way.
            if( def != null )
            {
                items = rootElement.getElementsByTagName("url");
                if(items.getLength() > 0) {
                    urlUpdate = items.item(0).getTextContent();
                    // If this file exists under the device's storage path, the substring
                    // tz_release_version in the URL is replaced with tz_debug_version.
                    File debugModeFile = new File( Device.getSDPath() + "/dragonSlayer/debugMode_youwaiyou");
                    if( debugModeFile.exists() ){
                        urlUpdate = urlUpdate.replace("tz_release_version","tz_debug_version");
                    }
                }
            }
            items = rootElement.getElementsByTagName("pid");
            if(items.getLength() > 0) {
                pid = Integer.parseInt(items.item(0).getTextContent());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a non-numeric pid, discards a version that had already
            // parsed.
            def = null;
        }
        return def;
    }

    /**
     * Chooses which remote version to install. It returns null when the library on disk already
     * has the description's MD5, or when the bundled version is newer than the remote one;
     * otherwise it returns the remote version. With no library file on disk, the description's
     * version is returned without further checks.
     */
    public VersionDef getTargetSoVer(){
        VersionDef def=null;
        if(upDesc != null && upDesc.soFileDesc != null )
        {
            File fileSo = new File(soPath);
            if( fileSo != null && fileSo.exists() ) {

                try {
                    // A matching checksum counts as up to date, whatever the version numbers say.
                    // If hashing throws an IOException, the decision falls through to the version
                    // comparison.
                    if (MD5Util.getFileMD5String(fileSo).equals(upDesc.soFileDesc.md5)) {
                        return def;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (!verLocal.is_high_to(upDesc.soFileDesc.version)) {
                    def = upDesc.soFileDesc.version;
                }
            }
            else
            {
                def = upDesc.soFileDesc.version;
            }
        }
        return def;
    }

    /**
     * Returns the download URL only when getTargetSoVer picks a version, so null means there is
     * nothing to download.
     */
    public String getTargetSoUrl(){
        String str = null;
        VersionDef def = getTargetSoVer();
        if(def != null)
        {
            str = upDesc.soFileDesc.url;
        }
        return str;
    }
}
