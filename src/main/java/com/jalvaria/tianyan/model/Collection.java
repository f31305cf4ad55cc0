package com.jalvaria.tianyan.model;

/** A collected channel: the same fields as a channel-list entry. */
public class Collection extends Level3
{
}
