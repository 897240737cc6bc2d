/*
 * Integer message-type codes for reports, grouped by hundreds. The 1xx codes cover general session
 * events such as speed-test start and end, map loading, foreground and background, quitting, user
 * names and the game IP. The 2xx codes cover match and hero events, and the 3xx codes cover
 * boarding the airplane, landing, the bombing area, the shrinking safe zone and friend invites.
 * Interface fields are implicitly public static final, so each code is a compile-time constant.
 */
package com.melvatia.sdk;

public interface TransportInfoMsgType {
  int MNA_MSG_TYPE_START_SPEED = 101; // 上报游戏开始测速
  int MNA_MSG_TYPE_END_SPEED = 102; // 上报游戏结束测速
  int MNA_MSG_TYPE_FPS_MOVE_CLICK = 103; // 上报角色移动或点击事件
  int MNA_MSG_TYPE_MAP_LOADED = 104; // 上报地图加载完成
  int MNA_MSG_TYPE_ON_FOREGROUND = 105; // 上报游戏回到前台
  int MNA_MSG_TYPE_ON_BACKGROUND = 106; // 上报游戏退到后台
  int MNA_MSG_TYPE_APPLICATION_QUITED = 107; // 上报游戏退出
  int MNA_MSG_TYPE_USER_NAME = 108; // 上报用户昵称
  int MNA_MSG_TYPE_USER_NAME_WITH_USER_ID = 109; // 上报用户昵称和对局userId
  int MNA_MSG_TYPE_SET_GAME_IP = 110; // 上报游戏使用的ip

  /**
   * Every value shown is distinct. The compiler does not reject duplicates, so check for a clash
   * before adding a code.
   */
  int MNA_MSG_TYPE_PVP_MATCHED = 201; // 已经开启PVP
  /**
   * Codes 202–204 have no comment. They continue the 2xx match-event block in consecutive order.
   */
  int MNA_MSG_TYPE_HERO_AT_BIRTH_PLACE_BORN = 202;
  int MNA_MSG_TYPE_COUNTDOWN_TO_RESURRECTION_BEGAN = 203;
  int MNA_MSG_TYPE_ENEMIES_LEVEL_4_REACHED = 204;

  int MNA_MSG_TYPE_WZ_FRIENDS_INVITED = 205; // 『王者荣耀：好友邀约』
  int MNA_MSG_TYPE_GAME_MODE = 206; // 『王者荣耀：游戏模式』
  int MNA_MSG_TYPE_MAP_LOAD_WITH_ALL_OPENID = 207; // 『王者荣耀：地图加载&openid』
  int MNA_MSG_TYPE_PVP_MATCH_WITH_ALL_USER_ID = 208; // 『王者荣耀：对局&userId』
  int MNA_MSG_TYPE_PVP_ROOM_WITH_ALL_USER_ID = 209; // 『王者荣耀：房间&userId』
  int MNA_MSG_TYPE_PVP_RESULT = 210; // 『王者荣耀：对局结果』
  int MNA_MSG_TYPE_PROPERTY_OPEN = 211; // 『王者荣耀：财产开通』
  int MNA_MSG_TYPE_USE_WIFI_MOBILE = 212; // 『当前网络是wifi还是手机网络』

  int MNA_MSG_TYPE_PVP_START_WITH_ALL_HEROES = 213; // 『对局开始&英雄信息』
  int MNA_MSG_TYPE_ALLIANCE_LEVEL_4_REACHED = 214; // 『同选中英雄达到4级』
  int MNA_MSG_TYPE_ALLIANCE_RESURRECTION_BEGAN = 215; // 『同选中英雄复活』
  int MNA_MSG_TYPE_ALLIANCE_HIT_TO_KILL_AND_ECONOMY = 216; // 『同选中英雄击杀与经济』
  int MNA_MSG_TYPE_ALLIANCE_ULTI_USED = 217; // 『同选中英雄/自己释放大招』
  int MNA_MSG_TYPE_ALLIANCE_ULTI_READY = 218; // 『同选中英雄/自己大招就绪』
  int MNA_MSG_TYPE_ALLIANCE_SPECIAL_EQUIP = 219; // 『同选中英雄/自己英雄特殊装备』
  int MNA_MSG_TYPE_SELF_MULTIPLE_KILL = 220; // 『自己多杀』
  int MNA_MSG_TYPE_ALLIANCE_KILL_THE_DRAGON = 221; // 『同选中英雄击杀龙』
  int MNA_MSG_TYPE_BASE_BEING_ATTACKED = 222; // 『基地被攻击』
  int MNA_MSG_TYPE_PVP_START_SELECT_HERO = 223; // 『游戏内进入选英雄界面』

  /**
   * The 3xx block restarts numbering at 301. Code 305 is a friend-invite report, like 205, but
   * placed in this block.
   */
  int MNA_MSG_TYPE_ON_AIRPLANE = 301; // 上报上飞机
  int MNA_MSG_TYPE_ON_GROUND = 302; // 上报落地
  int MNA_MSG_TYPE_IN_BOMBING_AREA = 303; // 上报进入轰炸区
  int MNA_MSG_TYPE_ON_NARROW_ZONE = 304; // 上报安全区缩小
  int MNA_MSG_TYPE_HPJY_FRIENDS_INVITED = 305; // 好友邀约
}
