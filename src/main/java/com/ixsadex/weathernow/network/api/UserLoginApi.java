package com.ixsadex.weathernow.network.api;

/**
 * 用户登陆的接口逻辑实现
 *
 * */
public interface UserLoginApi {
}
