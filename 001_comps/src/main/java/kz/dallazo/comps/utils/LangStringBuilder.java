/*
 * Looks up text keys for one fixed language through a StringManager and passes the resulting
 * strings into the inherited PVNStringBuilder methods. The manager and language are set once in
 * the constructor and shared by each t, tf and td call. Every other method here only calls the
 * superclass and returns this, so a chain that mixes looked-up and plain parts keeps the
 * LangStringBuilder type throughout.
 */
package kz.dallazo.comps.utils;

import java.util.List;

public class LangStringBuilder extends PVNStringBuilder {

	/**
	 * Used by each t, tf and td call; nothing checks it for null, so a null manager only fails,
	 * with a NullPointerException, at the first lookup.
	 */
	private StringManager stringManager;
	/**
	 * Passed to every lookup; the class has no setter, so the language cannot change after
	 * construction.
	 */
	private StringManager.Lang lang;

	/**
	 * super() runs before the fields are assigned, so nothing done in the parent constructor can
	 * reach the manager or language.
	 */
	public LangStringBuilder(StringManager stringManager, StringManager.Lang lang) {
		super();
		this.stringManager = stringManager;
		this.lang = lang;
	}

	/**
	 * Resolves the key for this builder's language and hands the returned text to the superclass's
	 * a, so one key can give different text in different builders.
	 */
	public LangStringBuilder t(String keyString) {
		super.a( stringManager.s(keyString, lang) );
		return this;
	}

	/**
	 * Only the key is looked up: the returned text becomes the format string and objects are
	 * passed on unchanged as its arguments.
	 */
	public LangStringBuilder t(String keyString, Object... objects) {
		super.a( stringManager.s(keyString, lang), objects );
		return this;
	}

	/**
	 * Same lookup as t, but the text goes to the superclass's f instead of a.
	 */
	public LangStringBuilder tf(String keyString) {
		super.f( stringManager.s(keyString, lang) );
		return this;
	}

	public LangStringBuilder tf(String keyString, Object... objects) {
		super.f( stringManager.s(keyString, lang), objects );
		return this;
	}

	/**
	 * Same lookup as t, but the text goes to the superclass's d.
	 */
	public LangStringBuilder td(String keyString) {
		super.d( stringManager.s(keyString, lang) );
		return this;
	}

	public LangStringBuilder td(String keyString, Object... objects) {
		super.d( stringManager.s(keyString, lang), objects );
		return this;
	}

	/**
	 * Each override from here on delegates to the superclass and returns this; the covariant
	 * return type is what lets a chain such as a(x).t(key) compile without a cast.
	 */
	@Override
	public LangStringBuilder a(boolean b) {
		super.a(b);
		return this;
	}

	@Override
	public LangStringBuilder a(char c) {
		super.a(c);
		return this;
	}

	@Override
	public LangStringBuilder a(char[] cs) {
		super.a(cs);
		return this;
	}

	@Override
	public LangStringBuilder a(char[] cs, int start, int length) {
		super.a(cs, start, length);
		return this;
	}

	@Override
	public LangStringBuilder a(CharSequence csq) {
		super.a(csq);
		return this;
	}

	@Override
	public LangStringBuilder a(double d) {
		super.a(d);
		return this;
	}

	@Override
	public LangStringBuilder a(float f) {
		super.a(f);
		return this;
	}

	@Override
	public LangStringBuilder a(int i) {
		super.a(i);
		return this;
	}

	@Override
	public LangStringBuilder a(long i) {
		super.a(i);
		return this;
	}

	@Override
	public LangStringBuilder a(Object o) {
		super.a(o);
		return this;
	}

	@Override
	public LangStringBuilder a(String s) {
		super.a(s);
		return this;
	}

	/**
	 * Accepts any PVNStringBuilder, including another LangStringBuilder, since it is a subclass.
	 */
	@Override
	public LangStringBuilder a(PVNStringBuilder psb) {
		super.a(psb);
		return this;
	}

	@Override
	public LangStringBuilder a(String formatString, Object... objects) {
		super.a(formatString, objects);
		return this;
	}

	@Override
	public LangStringBuilder f() {
		super.f();
		return this;
	}

	@Override
	public LangStringBuilder f(boolean b) {
		super.f(b);
		return this;
	}

	@Override
	public LangStringBuilder f(char c) {
		super.f(c);
		return this;
	}

	@Override
	public LangStringBuilder f(char[] cs) {
		super.f(cs);
		return this;
	}

	@Override
	public LangStringBuilder f(CharSequence csq) {
		super.f(csq);
		return this;
	}

	@Override
	public LangStringBuilder f(double d) {
		super.f(d);
		return this;
	}

	@Override
	public LangStringBuilder f(float f) {
		super.f(f);
		return this;
	}

	@Override
	public LangStringBuilder f(int i) {
		super.f(i);
		return this;
	}

	@Override
	public LangStringBuilder f(long i) {
		super.f(i);
		return this;
	}

	@Override
	public LangStringBuilder f(Object o) {
		super.f(o);
		return this;
	}

	@Override
	public LangStringBuilder f(String s) {
		super.f(s);
		return this;
	}

	@Override
	public LangStringBuilder f(PVNStringBuilder psb) {
		super.f(psb);
		return this;
	}

	@Override
	public LangStringBuilder f(String formatString, Object... objects) {
		super.f(formatString, objects);
		return this;
	}

	@Override
	public LangStringBuilder d(boolean b) {
		super.d(b);
		return this;
	}

	@Override
	public LangStringBuilder d(char c) {
		super.d(c);
		return this;
	}

	@Override
	public LangStringBuilder d(char[] cs) {
		super.d(cs);
		return this;
	}

	@Override
	public LangStringBuilder d(CharSequence csq) {
		super.d(csq);
		return this;
	}

	@Override
	public LangStringBuilder d(double d) {
		super.d(d);
		return this;
	}

	@Override
	public LangStringBuilder d(float f) {
		super.d(f);
		return this;
	}

	@Override
	public LangStringBuilder d(int i) {
		super.d(i);
		return this;
	}

	@Override
	public LangStringBuilder d(long i) {
		super.d(i);
		return this;
	}

	@Override
	public LangStringBuilder d(Object o) {
		super.d(o);
		return this;
	}

	@Override
	public LangStringBuilder d(String s) {
		super.d(s);
		return this;
	}

	@Override
	public LangStringBuilder d(String formatString, Object... objects) {
		super.d(formatString, objects);
		return this;
	}

	@Override
	public LangStringBuilder d(PVNStringBuilder psb) {
		super.d(psb);
		return this;
	}

	@Override
	public LangStringBuilder d() {
		super.d();
		return this;
	}

	@Override
	public LangStringBuilder d(Object[] os) {
		super.d(os);
		return this;
	}

	/**
	 * Java generics are invariant, so a List<String> will not match this overload; callers need a
	 * List<Object> or must pass an array.
	 */
	@Override
	public LangStringBuilder d(List<Object> list) {
		super.d(list);
		return this;
	}

	@Override
	public LangStringBuilder d(int[] os) {
		super.d(os);
		return this;
	}

	@Override
	public LangStringBuilder d(long[] os) {
		super.d(os);
		return this;
	}

	/**
	 * The ddr overloads take the same four argument shapes as the d overloads above them.
	 */
	@Override
	public LangStringBuilder ddr(Object[] os) {
		super.ddr(os);
		return this;
	}

	@Override
	public LangStringBuilder ddr(List<Object> list) {
		super.ddr(list);
		return this;
	}

	@Override
	public LangStringBuilder ddr(int[] os) {
		super.ddr(os);
		return this;
	}

	@Override
	public LangStringBuilder ddr(long[] os) {
		super.ddr(os);
		return this;
	}

	@Override
	public LangStringBuilder dr() {
		super.dr();
		return this;
	}

	/**
	 * Both i overloads pass condition through unchanged; whether anything is written is decided by
	 * the superclass.
	 */
	@Override
	public LangStringBuilder i(boolean condition, String childName) {
		super.i(condition, childName);
		return this;
	}

	@Override
	public LangStringBuilder i(boolean condition, String format, Object... objects) {
		super.i(condition, format, objects);
		return this;
	}

	@Override
	public LangStringBuilder ln() {
		super.ln();
		return this;
	}

	@Override
	public LangStringBuilder ln(int count) {
		super.ln(count);
		return this;
	}

	@Override
	public LangStringBuilder br() {
		super.br();
		return this;
	}

}
