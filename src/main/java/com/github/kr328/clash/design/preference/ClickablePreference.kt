/*
 * A marker interface with no members; implementing it adds no behavior.
 */
package com.github.kr328.clash.design.preference

interface ClickablePreference
