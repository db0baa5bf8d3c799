/*
 * Empty package-private type passed to ActivityCallback's constructor, which does not keep it.
 */
package com.apptimize;

class AccessTag {
}
