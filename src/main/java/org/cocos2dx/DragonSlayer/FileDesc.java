/*
 * Package-private holder for one file's version, length, md5, name and url.
 */
package org.cocos2dx.DragonSlayer;

class FileDesc {

	VersionDef version;
  	long len;
  	String md5, fileName, url;
  }
