/*
 * Holds a four-part version number, compares two versions field by field, and formats one as
 * dotted text that strToVer can parse back.
 */
package org.cocos2dx.DragonSlayer;

class VersionDef{

    int major;      // 程序主版本号
    int minor;      // 程序次版本号
    int build;      // 编译版本号
    int revision;   // 修订版本号

    public boolean is_high_to( VersionDef ver ){
        if( this.major != ver.major )
            return this.major > ver.major;
        else{
            if( this.minor != ver.minor )
                return this.minor > ver.minor;
            else{
                if( this.build != ver.build )
                    return this.build > ver.build;
                else{
                    if( this.revision != ver.revision )
                        return this.revision > ver.revision;
                }
            }
        }
        return false;
    }

    public String toStr()
    {
        return String.format("%d.%d.%d.%d",this.major,this.minor,this.build,this.revision);
    }

}
