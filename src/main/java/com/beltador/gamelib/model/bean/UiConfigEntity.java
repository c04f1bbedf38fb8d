package com.beltador.gamelib.model.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The login UI settings the game passes to papersdk://api/account/login/ui/config, kept as given.
 */
public class UiConfigEntity extends JSONObject {
}
