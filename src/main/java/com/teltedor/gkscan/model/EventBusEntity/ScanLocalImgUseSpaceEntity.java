package com.teltedor.gkscan.model.EventBusEntity;

import java.io.Serializable;

/**
 * <p>
 * Package: com.teltedor.gkscan.model.EventBusEntity
 * <p>
 * 查看本地文件夹大小实现发送事件，通知前台刷新
 * <p>
 */
@SuppressWarnings("all")
public class ScanLocalImgUseSpaceEntity implements Serializable{}
