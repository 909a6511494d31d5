package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Identifying-code reply; no caller reads a field of it.
 */
public class IdentifyingCodeEntity extends NetBaseEntity {
}
