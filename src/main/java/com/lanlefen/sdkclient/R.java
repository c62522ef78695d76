package com.lanlefen.sdkclient;

public final class R {}
