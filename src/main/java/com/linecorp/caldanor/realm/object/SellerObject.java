/*
 * Persists a seller profile as a Realm record and converts it to and from the Seller model.
 * fromModel copies a model's fields into this record and toModel builds a new Seller from them,
 * with the corporate structure kept as an enum name string in between. Every public accessor goes
 * through a realmGet$/realmSet$ pair, so a Realm proxy subclass can redirect the calls to the
 * database while an unmanaged instance uses the plain fields. The id primary key is set only
 * through setId; neither conversion carries it.
 */
package com.linecorp.caldanor.realm.object;

import com.linecorp.caldanor.extension.LocaleUtils;
import com.linecorp.caldanor.model.CorporateStructure;
import com.linecorp.caldanor.model.Seller;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_linecorp_usersticker_realm_object_SellerObjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public class SellerObject extends RealmObject
        implements com_linecorp_usersticker_realm_object_SellerObjectRealmProxyInterface
{
    private String address1;
    private String address2;
    private String companyBaseName;
    private String companyName;
    /**
     * Holds the name of a CorporateStructure constant rather than the enum itself, for example
     * "INDIVIDUAL" from the constructor default.
     */
    private String corporateStructure;
    private String countryOrRegion;
    private String firstName;
    private String homepageUrl;
    /**
     * Primary key for the record; the constructor leaves it at 0 until setId is called.
     */
    @PrimaryKey
    private long id;
    private String language;
    private String lastName;
    private String staffEmail;
    private String staffName;
    private String staffTel;
    private String stickerShopUrl;
    private String zip;

    /**
     * Defaults language, corporate structure and company base name to non-null values, which the
     * null-checking setters for these three fields also enforce. The other string fields start as
     * null.
     */
    public SellerObject()
    {
        // Only a Realm proxy subclass takes this branch; it binds the object context before the
        // setter calls that follow.
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        Locale locale = Locale.getDefault();
        // Throws if Locale.getDefault() returns null, before the locale reaches LocaleUtils.
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
        realmSet$language(LocaleUtils.toLanguageCode(locale));
        realmSet$corporateStructure(CorporateStructure.INDIVIDUAL.name());
        realmSet$companyBaseName("");
    }

    /**
     * Writes through realmSet$ directly, so the null checks in the public setters are skipped here
     * and nullable model values are stored as they are. The id is not touched, so an existing
     * record keeps its primary key.
     */
    public final void fromModel(Seller seller)
    {
        Intrinsics.checkNotNullParameter(seller, "seller");
        String language = seller.getLanguage();
        // A null model language leaves the current value, such as the locale default set by the
        // constructor, in place instead of clearing it.
        if (language != null)
        {
            setLanguage(language);
        }
        // Stores the constant's name(), which toModel later hands back to
        // CorporateStructure.Companion.getEnum to rebuild the enum.
        realmSet$corporateStructure(seller.getCorporateStructure().name());
        realmSet$companyBaseName(seller.getCompanyBaseName());
        realmSet$countryOrRegion(seller.getCountryOrRegion());
        realmSet$staffTel(seller.getStaffTel());
        realmSet$staffEmail(seller.getStaffEmail());
        realmSet$firstName(seller.getFirstName());
        realmSet$lastName(seller.getLastName());
        realmSet$companyName(seller.getCompanyName());
        realmSet$zip(seller.getZip());
        realmSet$address1(seller.getAddress1());
        realmSet$address2(seller.getAddress2());
        realmSet$homepageUrl(seller.getHomepageUrl());
        realmSet$staffName(seller.getStaffName());
        realmSet$stickerShopUrl(seller.getStickerShopUrl());
    }

    public final String getAddress1()
    {
        return realmGet$address1();
    }

    public final String getAddress2()
    {
        return realmGet$address2();
    }

    public final String getCompanyBaseName()
    {
        return realmGet$companyBaseName();
    }

    public final String getCompanyName()
    {
        return realmGet$companyName();
    }

    public final String getCorporateStructure()
    {
        return realmGet$corporateStructure();
    }

    public final String getCountryOrRegion()
    {
        return realmGet$countryOrRegion();
    }

    public final String getFirstName()
    {
        return realmGet$firstName();
    }

    public final String getHomepageUrl()
    {
        return realmGet$homepageUrl();
    }

    public final long getId()
    {
        return realmGet$id();
    }

    public final String getLanguage()
    {
        return realmGet$language();
    }

    public final String getLastName()
    {
        return realmGet$lastName();
    }

    public final String getStaffEmail()
    {
        return realmGet$staffEmail();
    }

    public final String getStaffName()
    {
        return realmGet$staffName();
    }

    public final String getStaffTel()
    {
        return realmGet$staffTel();
    }

    public final String getStickerShopUrl()
    {
        return realmGet$stickerShopUrl();
    }

    public final String getZip()
    {
        return realmGet$zip();
    }

    @Override
    public String realmGet$address1()
    {
        return this.address1;
    }

    @Override
    public String realmGet$address2()
    {
        return this.address2;
    }

    @Override
    public String realmGet$companyBaseName()
    {
        return this.companyBaseName;
    }

    @Override
    public String realmGet$companyName()
    {
        return this.companyName;
    }

    @Override
    public String realmGet$corporateStructure()
    {
        return this.corporateStructure;
    }

    @Override
    public String realmGet$countryOrRegion()
    {
        return this.countryOrRegion;
    }

    @Override
    public String realmGet$firstName()
    {
        return this.firstName;
    }

    @Override
    public String realmGet$homepageUrl()
    {
        return this.homepageUrl;
    }

    @Override
    public long realmGet$id()
    {
        return this.id;
    }

    @Override
    public String realmGet$language()
    {
        return this.language;
    }

    @Override
    public String realmGet$lastName()
    {
        return this.lastName;
    }

    @Override
    public String realmGet$staffEmail()
    {
        return this.staffEmail;
    }

    @Override
    public String realmGet$staffName()
    {
        return this.staffName;
    }

    @Override
    public String realmGet$staffTel()
    {
        return this.staffTel;
    }

    @Override
    public String realmGet$stickerShopUrl()
    {
        return this.stickerShopUrl;
    }

    @Override
    public String realmGet$zip()
    {
        return this.zip;
    }

    @Override
    public void realmSet$address1(String address1)
    {
        this.address1 = address1;
    }

    @Override
    public void realmSet$address2(String address2)
    {
        this.address2 = address2;
    }

    @Override
    public void realmSet$companyBaseName(String companyBaseName)
    {
        this.companyBaseName = companyBaseName;
    }

    @Override
    public void realmSet$companyName(String companyName)
    {
        this.companyName = companyName;
    }

    @Override
    public void realmSet$corporateStructure(String corporateStructure)
    {
        this.corporateStructure = corporateStructure;
    }

    @Override
    public void realmSet$countryOrRegion(String countryOrRegion)
    {
        this.countryOrRegion = countryOrRegion;
    }

    @Override
    public void realmSet$firstName(String firstName)
    {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$homepageUrl(String homepageUrl)
    {
        this.homepageUrl = homepageUrl;
    }

    @Override
    public void realmSet$id(long id)
    {
        this.id = id;
    }

    @Override
    public void realmSet$language(String language)
    {
        this.language = language;
    }

    @Override
    public void realmSet$lastName(String lastName)
    {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$staffEmail(String staffEmail)
    {
        this.staffEmail = staffEmail;
    }

    @Override
    public void realmSet$staffName(String staffName)
    {
        this.staffName = staffName;
    }

    @Override
    public void realmSet$staffTel(String staffTel)
    {
        this.staffTel = staffTel;
    }

    @Override
    public void realmSet$stickerShopUrl(String stickerShopUrl)
    {
        this.stickerShopUrl = stickerShopUrl;
    }

    @Override
    public void realmSet$zip(String zip)
    {
        this.zip = zip;
    }

    /**
     * Address, contact and name setters accept null, unlike the setters for companyBaseName,
     * corporateStructure and language.
     */
    public final void setAddress1(String address1)
    {
        realmSet$address1(address1);
    }

    public final void setAddress2(String address2)
    {
        realmSet$address2(address2);
    }

    /**
     * Throws on null so that the constructor's empty-string default cannot be replaced by null
     * through this setter.
     */
    public final void setCompanyBaseName(String companyBaseName)
    {
        Intrinsics.checkNotNullParameter(companyBaseName, "<set-?>");
        realmSet$companyBaseName(companyBaseName);
    }

    public final void setCompanyName(String companyName)
    {
        realmSet$companyName(companyName);
    }

    /**
     * Expects the name of a CorporateStructure constant, because toModel converts this string back
     * through getEnum.
     */
    public final void setCorporateStructure(String corporateStructure)
    {
        Intrinsics.checkNotNullParameter(corporateStructure, "<set-?>");
        realmSet$corporateStructure(corporateStructure);
    }

    public final void setCountryOrRegion(String countryOrRegion)
    {
        realmSet$countryOrRegion(countryOrRegion);
    }

    public final void setFirstName(String firstName)
    {
        realmSet$firstName(firstName);
    }

    public final void setHomepageUrl(String homepageUrl)
    {
        realmSet$homepageUrl(homepageUrl);
    }

    /**
     * Changing the id of a record that is already stored changes its primary key, which Realm
     * treats as the record's identity.
     */
    public final void setId(long id)
    {
        realmSet$id(id);
    }

    /**
     * Throws on null; fromModel avoids this by skipping null languages before it calls this
     * method.
     */
    public final void setLanguage(String language)
    {
        Intrinsics.checkNotNullParameter(language, "<set-?>");
        realmSet$language(language);
    }

    public final void setLastName(String lastName)
    {
        realmSet$lastName(lastName);
    }

    public final void setStaffEmail(String staffEmail)
    {
        realmSet$staffEmail(staffEmail);
    }

    public final void setStaffName(String staffName)
    {
        realmSet$staffName(staffName);
    }

    public final void setStaffTel(String staffTel)
    {
        realmSet$staffTel(staffTel);
    }

    public final void setStickerShopUrl(String stickerShopUrl)
    {
        realmSet$stickerShopUrl(stickerShopUrl);
    }

    public final void setZip(String zip)
    {
        realmSet$zip(zip);
    }

    /**
     * Reads each field once through its accessor, so a managed proxy reads from the database. It
     * returns a new Seller that shares no state with this record.
     */
    public final Seller toModel()
    {
        String language = realmGet$language();
        // Turns the stored enum name, for example "INDIVIDUAL", back into the CorporateStructure
        // constant the model needs.
        CorporateStructure structure = CorporateStructure.Companion.getEnum(realmGet$corporateStructure());
        String countryOrRegion = realmGet$countryOrRegion();
        String companyBaseName = realmGet$companyBaseName();
        String companyName = realmGet$companyName();
        String staffTel = realmGet$staffTel();
        String staffEmail = realmGet$staffEmail();
        String staffName = realmGet$staffName();
        String firstName = realmGet$firstName();
        String lastName = realmGet$lastName();
        String address1 = realmGet$address1();
        String address2 = realmGet$address2();
        String zip = realmGet$zip();
        String homepageUrl = realmGet$homepageUrl();
        String stickerShopUrl = realmGet$stickerShopUrl();
        // Default-argument constructor: mask 1 leaves the first parameter at its default
        return new Seller(null, language, structure, companyBaseName, countryOrRegion, staffTel, staffEmail, lastName, firstName, companyName, zip, address1, address2, homepageUrl, staffName, stickerShopUrl, 1, null);
    }
}
