package com.renraro.version.bean;

/**
 * The logged-in user, read by gson (XpathJson.getUserInfo); nothing reads its fields yet.
 */
public class User {
}
