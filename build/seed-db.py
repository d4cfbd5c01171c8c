#!/usr/bin/env python3
"""Makes src/main/assets/54qj_new.db, the database DaoMasterManager copies on a fresh install.

The tables are the ones the greenDAO classes create (sql/model/*Dao.createTable). Each dictionary
the app syncs holds one row stamped updatetime 0, so the first Setting.rsyncDtaa (MainActivity)
has a cursor to send and brings every newer row; with empty tables the app sends nothing. The
organization types are not synced, so they are bundled here.
"""
import os
import sqlite3

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "assets", "54qj_new.db")

TABLES = [
    "'54qj_category_area' ('id' INTEGER PRIMARY KEY ,'topid' INTEGER,'parentid' INTEGER,'name' TEXT,"
    "'isdeleted' INTEGER,'updatetime' INTEGER)",
    "'54qj_category_edu_major' ('id' INTEGER PRIMARY KEY ,'name' TEXT,'agencyid' INTEGER,'isdeleted' INTEGER,"
    "'updatetime' INTEGER)",
    "'category_deu_agency_mobile_2014_6_4' ('id' INTEGER PRIMARY KEY ,'name' TEXT,'cityid' INTEGER,"
    "'firstchar' TEXT,'weight' INTEGER,'isdeleted' INTEGER,'soncityid' INTEGER,'updatetime' INTEGER)",
    "'qj_second_hand_category' ('id' INTEGER PRIMARY KEY ,'name' TEXT,'sort' INTEGER,'isdeleted' INTEGER,"
    "'updatetime' INTEGER)",
    "'54qj_category_type' ('id' INTEGER PRIMARY KEY ,'name' TEXT,'parentid' INTEGER,'type' INTEGER,"
    "'sort' INTEGER,'isdeleted' INTEGER,'updatetime' INTEGER)",
    "'54qj_category_salary' ('id' INTEGER PRIMARY KEY ,'name' TEXT,'sort' INTEGER,'isdeleted' INTEGER,"
    "'updatetime' INTEGER)",
    "'54qj_category_trade' ('id' INTEGER PRIMARY KEY ,'name' TEXT,'parentid' INTEGER,'sort' INTEGER,"
    "'isdeleted' INTEGER,'createtime' INTEGER,'updatetime' INTEGER,'hot' INTEGER)",
    "'contact' ('id' INTEGER PRIMARY KEY AUTOINCREMENT ,'name' TEXT,'telphone' TEXT,'nickname' TEXT,"
    "'photo' TEXT,'school' TEXT,'userid' INTEGER,'state' INTEGER,'updatetime' INTEGER)",
    "'file_down' ('id' INTEGER PRIMARY KEY ,'url' TEXT,'path' TEXT)",
    "'qj_news_classify' ('classifyid' INTEGER PRIMARY KEY ,'name' TEXT,'pic' TEXT,'url' TEXT,'activityid' TEXT,"
    "'status' INTEGER,'isnew' INTEGER NOT NULL ,'isselected' INTEGER,'isshow' INTEGER NOT NULL ,"
    "'ishide' INTEGER NOT NULL ,'isdeleted' INTEGER NOT NULL ,'link' INTEGER,'table_name' TEXT,'updatetime' INTEGER)",
    "'mobile_sn' ('ID' INTEGER PRIMARY KEY AUTOINCREMENT ,'NAME' TEXT NOT NULL ,'SN' TEXT NOT NULL ,'PHOTO' TEXT,"
    "'UPDATETIME' INTEGER,'CREATETIME' INTEGER)",
    "'qjapp_multi_language' ('id' INTEGER PRIMARY KEY ,'ch_name' TEXT,'en_name' TEXT,'isdeleted' INTEGER,"
    "'updatetime' INTEGER,'createtime' INTEGER)",
    "'qjapp_language_record' ('ID' INTEGER PRIMARY KEY AUTOINCREMENT ,'LANGUAGE_ID' INTEGER,'NAME' TEXT,"
    "'TABLE_NAME' TEXT,'ISDELETED' INTEGER,'LINK' INTEGER,'UPDATETIME' INTEGER,'CREATETIME' INTEGER)",
    "'qj_organization_type' ('id' INTEGER PRIMARY KEY ,'name' TEXT,'parentid' INTEGER,'weight' INTEGER,"
    "'createtime' INTEGER,'updatetime' INTEGER)",
]

ROWS = {
    "54qj_category_area": [(1, 0, 0, "North Province", 0, 0)],
    "54qj_category_edu_major": [(1, "Computer Science", 1, 0, 0)],
    "category_deu_agency_mobile_2014_6_4": [(1, "Lake City University", 1, "L", 10, 0, 2, 0)],
    "qj_second_hand_category": [(1, "Books", 1, 0, 0)],
    "54qj_category_type": [(1, "Full-time", 0, 0, 1, 0, 0)],
    "54qj_category_salary": [(1, "Under 3000", 1, 0, 0)],
    "54qj_category_trade": [(1, "Internet", 0, 1, 0, 0, 0, 1)],
    "mobile_sn": [(1, "China", "86", "", 0, 0)],
    "qj_organization_type": [(1, "Sports", 0, 1, 0, 0), (2, "Science", 0, 2, 0, 0)],
}

if os.path.exists(OUT):
    os.remove(OUT)
os.makedirs(os.path.dirname(OUT), exist_ok=True)
db = sqlite3.connect(OUT)
for table in TABLES:
    db.execute("CREATE TABLE " + table)
for table, rows in ROWS.items():
    for row in rows:
        db.execute("INSERT INTO '%s' VALUES (%s)" % (table, ",".join("?" * len(row))), row)
db.execute("PRAGMA user_version = 10")  # DatabaseDaoMaster.SCHEMA_VERSION: no onCreate/onUpgrade
db.commit()
db.close()
