package com.teltedor.gkscan.netNew.entity;

import com.teltedor.gkscan.netNew.entity.base.NetBaseEntity;

/**
 * Reply of the account-deletion steps. The screens read the fields directly, so they are public.
 */
public class CancellationBean extends NetBaseEntity {

    public int state;
    public String message;
}
