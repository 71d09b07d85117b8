/*
 * Extends SurVeyBean with a mutable status string that starts empty.
 */
package com.calroria.multitenant.entity.bean

class SurveyStatusBean:SurVeyBean(){
var status = ""
}
