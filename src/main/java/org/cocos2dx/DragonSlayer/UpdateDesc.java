/*
 * Fetches an update-description XML from a URL and keeps the entry for libDragonSlayer.so in
 * soFileDesc, with its name, URL, version, MD5 and length. A files block tagged with the installed
 * version is tried before the generic one. This lets one description give different file lists to
 * different installed versions.
 */
package org.cocos2dx.DragonSlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class UpdateDesc{

    FileDesc soFileDesc;

    public void parse( String urlUpdate, VersionDef verLocal)
    {
        // soFileDesc is reset on every call, so it is never null afterwards. If the fetch or parse
        // fails, or no item matches, it holds a new FileDesc that no item filled in.
        soFileDesc = new FileDesc();
        try{
            URL url = new URL(urlUpdate);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream is = conn.getInputStream();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc= builder.parse(is);
            is.close();
            Element rootElement = doc.getDocumentElement();
            NodeList lists = rootElement.getElementsByTagName("files" + verLocal.toStr());
            if(lists.getLength() == 0)
            {
                lists = rootElement.getElementsByTagName("files");
            }
            if(lists.getLength() > 0)
            {
                NodeList items = ((Element)lists.item(0)).getElementsByTagName("item");

                for(int i =0;i<items.getLength();i++)
                {
                    FileDesc fd = new FileDesc();
                    Element itemElm = (Element)items.item(i);
                    if(itemElm.hasAttribute("fn"))
                        fd.fileName = itemElm.getAttribute("fn");
                    if(itemElm.hasAttribute("url"))
                        fd.url = itemElm.getAttribute("url");
                    if(itemElm.hasAttribute("ver"))
                        fd.version = VersionManager.strToVer(itemElm.getAttribute("ver"));
                    if(itemElm.hasAttribute("md5"))
                        fd.md5 = itemElm.getAttribute("md5");
                    if(itemElm.hasAttribute("len"))
                        fd.len = Long.parseLong(itemElm.getAttribute("len"));
                    // The first item whose fn is the library name wins and ends the loop. Items
                    // read before it are discarded.
                    if(fd.fileName.equals("libDragonSlayer.so"))
                    {
                        soFileDesc = fd;
                        break;
                    }

                }
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
