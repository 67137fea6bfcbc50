package com.ibm.eic.exceptions;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A message class used for the Resource Collection objects. The ResourceCollectionMessage class is used to hold all message IDs. A call can be made to the message to get a
 * formatted message from the default location.
 */
public class ResourceCollectionMessage implements Serializable {

   static final long serialVersionUID = 344031248326770421L;

   private String messageId;

   /**
    * Each id is a key in ResourceCollectionMessageBundle. A constant without a matching bundle
    * entry shows its id as its text.
    */
   public static final ResourceCollectionMessage GENERIC_FAILED = new ResourceCollectionMessage("ResourceCollection.GenericFailed");
   public static final ResourceCollectionMessage STATIC_INIT_FAILED = new ResourceCollectionMessage("ResourceCollection.StaticInitFailed");
   public static final ResourceCollectionMessage METHOD_NOTSUPPORTED = new ResourceCollectionMessage("ResourceCollection.MethodNotSupported");
   public static final ResourceCollectionMessage METHOD_NOTVALID = new ResourceCollectionMessage("ResourceCollection.MethodNotValid");
   public static final ResourceCollectionMessage METHOD_NOACCESS = new ResourceCollectionMessage("ResourceCollection.MethodNoAccess");
   public static final ResourceCollectionMessage METHOD_INVOKEFAIL = new ResourceCollectionMessage("ResourceCollection.MethodInvokeFailed");
   public static final ResourceCollectionMessage METHOD_ILLEGAL_PARM = new ResourceCollectionMessage("ResourceCollection.MethodIllegalParm");
   public static final ResourceCollectionMessage VALUE_NOTFOUND = new ResourceCollectionMessage("ResourceCollection.ValueNotFound");
   public static final ResourceCollectionMessage NULL_POINTER = new ResourceCollectionMessage("ResourceCollection.NullPointer");
   public static final ResourceCollectionMessage FILE_NOT_FOUND = new ResourceCollectionMessage("ResourceCollection.FileNotFound");
   public static final ResourceCollectionMessage CLONE_NOT_SUPPORTED = new ResourceCollectionMessage("ResourceCollection.CloneNotSupported");
   public static final ResourceCollectionMessage CLASS_CAST_FAILED = new ResourceCollectionMessage("ResourceCollection.ClassCastFailed");

   //Criteria Specific messages
   public static final ResourceCollectionMessage CRITERIA_NOT_FOUND = new ResourceCollectionMessage("ResourceCollection.CriteriaNotFound");
   public static final ResourceCollectionMessage CRITERIA_NOT_VALID = new ResourceCollectionMessage("ResourceCollection.CriteriaNotValid");
   public static final ResourceCollectionMessage TARGETS_NOT_VALID = new ResourceCollectionMessage("ResourceCollection.TargetsNotValid");
   public static final ResourceCollectionMessage RESOURCES_NOT_FOUND = new ResourceCollectionMessage("ResourceCollection.ResourcesNotFound");
   public static final ResourceCollectionMessage RESOURCES_NOT_VALID = new ResourceCollectionMessage("ResourceCollection.ResourcesNotValid");
   
   public static final ResourceCollectionMessage WRONG_PROP_TYPE = new ResourceCollectionMessage("ResourceCollection.PropertyValueTypeWrong");
   public static final ResourceCollectionMessage PROPERTY_TYPE_INVALID = new ResourceCollectionMessage("ResourceCollection.PropertyTypeInvalid");

   /**
    * Private constructor to restrict the allocation of the message Id
    */
   private ResourceCollectionMessage(String messageId) {
      // Private so the only instances are the constants declared here.
      super();
      this.messageId = messageId;
   }

   /**
    * Method to return the messageId.
    */
   public String getMessageId() {
      return messageId;
   }

   /**
    * Method to return the message text from the resource bundle, or the messageId if it cannot be loaded.
    */
   public String getMessageText() {
      String text;

      try {
         // The bundle is looked up by class name on each call. ResourceBundle caches loaded
         // bundles, so repeat lookups are cheap.
         ResourceBundle bundle = ResourceBundle.getBundle(ResourceCollectionMessageBundle.class.getName());
         text = bundle.getString(messageId);
      } catch (Throwable e) {
         // Any failure, including a missing bundle or key, yields the id instead of throwing, so
         // building an exception never fails here.
         text = messageId;
      }
      return text;
   }

   /**
    * Method to return the text from the resource bundle identified by the messageId, which is formatted with the parameters passed.
    * 
    * @param parms parameter list to load into the resource bundle message. If the message cannot be loaded or formatted, the messageId
    *           is returned
    */
   public String getMessageText(Object[] parms) {
      String text;

      try {
         ResourceBundle bundle = ResourceBundle.getBundle(ResourceCollectionMessageBundle.class.getName());

         // MessageFormat fills {0}, {1} and so on from parms by index. For example, "Cannot
         // retrieve value for {0}." with {"name"} gives "Cannot retrieve value for name.". A
         // placeholder with no matching parm stays in the text as written.
         text = MessageFormat.format(bundle.getString(messageId), parms);

      } catch (Throwable e) {
         text = messageId;
      }
      return text;
   }

 
}
