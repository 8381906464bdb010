package com.jalnoren.bbmodule.plugin.babybusad.logic.bo;

/**
 * 各广告位数据构建类的基类
 */
public class BBADBaseBo {

}
