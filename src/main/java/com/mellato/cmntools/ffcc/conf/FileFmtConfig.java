/*
 * Process-wide registry that maps a descriptor name to its FileDS and is reached through
 * getInstance. The map is created only on the first addFileFmtCfg with a non-null descriptor, so
 * before that getFileDS, exist and size return null, false and 0. removeAll empties the map but
 * keeps it. Only instance creation is synchronized; map access is not.
 */
package com.mellato.cmntools.ffcc.conf;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录文件相关配置信息类
 * 
 */
public class FileFmtConfig {    

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile FileFmtConfig config = null;
    
    private Map<String, FileDS> fmtMap;
    
    
    private FileFmtConfig() {
        fmtMap = null;     
    }

    /**
     * 获取配置类实体
     * @return 配置类实体
     */
    public static FileFmtConfig getInstance() {
        if (config == null) {
            synchronized (FileFmtConfig.class) {
                if (config == null) {
                    config = new FileFmtConfig();
                }
            }
        }

        return config;
    }
    
    /**
     * 根据配置文件名获取对应配置类实体对象
     * @param fileDSName 配置文件名
     * @return 配置类实体对象
     */
    public FileDS getFileDS(String fileDSName) {
        if (fmtMap == null) {
            return null;
        }
        return fmtMap.get(fileDSName);
    }
    
    /**
     * 查找是否存在指定配置文件的配置信息
     * @param fileDSName 配置文件名
     * @return "true"表示存在;"false"表示不存在
     */
    public boolean exist(String fileDSName) {
       return fmtMap != null ? fmtMap.containsKey(fileDSName) : false;
       
    }
    
    /**
     * 向配置信息中添加文件配置信息
     * @param fileDSName 配置文件名
     * @param cfg 配置信息实体类
     */
    public void addFileFmtCfg(String fileDSName, FileDS cfg) {
        // A null descriptor is ignored, so no key ever maps to null.
        if (cfg == null) {
            return;
        }
        
        if (fmtMap == null) {
            fmtMap = new HashMap<String, FileDS>(8);
        }
        
        // A name already present is overwritten by the new descriptor.
        fmtMap.put(fileDSName, cfg);
    }
    
    /**
     * 已经存在的配置信息数目
     * @return 已经存在的信息数
     */
    public int size() {
        return fmtMap != null ? fmtMap.size() : 0;
    }
    
    /**
     * 移除配置信息
     */
    public void removeAll() {
        if (fmtMap != null) {
            fmtMap.clear();
        }
    }
}
