package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Reply of the deletion-code check: the ticket that the deletion needs, and whether the account is
 * VIP. The screens read the fields directly, so they are public.
 */
public class LouOutEntity extends NetBaseEntity {

    public String ticket;
    public boolean isvip;
}
