package com.galtenex.embmsmodemservice;

parcelable EwEmbmsModemServiceSessionInfo;
