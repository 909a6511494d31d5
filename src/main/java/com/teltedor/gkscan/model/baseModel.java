package com.teltedor.gkscan.model;

import java.io.Serializable;

/**
 * 各个业务模块的数据基础类
 */
public class baseModel implements Serializable{
}
