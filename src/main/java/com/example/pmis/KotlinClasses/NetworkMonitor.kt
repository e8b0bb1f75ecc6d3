/*
 * Declares an empty class with no members, state or behavior.
 */
package com.example.pmis.KotlinClasses

class NetworkMonitor
