/*
 * Empty base type that JsonTemplate extends; it declares no members.
 */
package com.xy;

public class JsonData 
{
}
